/*
 * Screen inflated from act_habit_plan that shows a pull-to-refresh list. initView finds the list
 * and limits it to pulling up from its end. It then labels that footer's pull, release and loading
 * states and attaches a refresh listener.
 */
package com.elbemex.jrc.plantgame.activity;

import android.widget.ListView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 养成计划Act
 */
public class HabitPlanAct extends NetActivity {

    private PullToRefreshListView pullToRefreshListView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_habit_plan;
    }

    @Override
    protected void initView() {
        pullToRefreshListView= (PullToRefreshListView) findViewById(R.id.habitPlanLv);
        // Pull-up mode shows only the end layout, so the label proxy is requested with start false
        // and end true.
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
}
