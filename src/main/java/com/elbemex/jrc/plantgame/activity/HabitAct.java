/*
 * Screen inflated from act_habit that holds a pull-to-refresh list and an entry for adding a
 * habit. initView sets the list to refresh only by pulling up from its end and labels that footer.
 * onClick sends the add button to HabitAddAct.
 */
package com.elbemex.jrc.plantgame.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 养成Act
 */
public class HabitAct extends NetActivity implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;



    @Override
    protected int getLayoutId() {
        return R.layout.act_habit;
    }

    @Override
    protected void initView() {
        pullToRefreshListView= (PullToRefreshListView) findViewById(R.id.habitLv);
        // With PULL_UP_TO_REFRESH only the end loading layout is shown, so
        // getLoadingLayoutProxy(false, true) targets just that footer for the three labels below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("数据加载中");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only addHabitBtn has an action; any other id reaches the empty default and nothing
        // happens.
        switch (v.getId()){
            case R.id.addHabitBtn:{
                startActivity(new Intent(this,HabitAddAct.class));
                break;
            }
            default:
        }
    }
}
