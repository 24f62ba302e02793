/*
 * Groups the names and int codes for plant screen updates. Codes 1 to 6 are the update kinds, and
 * five of the six have a matching string name. The tree, control-button and plant-state groups all
 * reuse 100 to 103, so a code is read only within its group.
 */
package com.elbemex.jrc.plantgame.data;

/**
 * 更新界面
 */
public class UpdateUIForPlant {
	//更新三大区域的UI
	public static String UPDATE_NAME = "updateForUI";
	public static int UPDATE_TIME = 1;
	public static String TIME_NAME = "LeftTime";
	public static int UPDATE_TREE = 2;
	public static String TREE_NAME = "updateTree";
	public static int UPDATE_GIFT = 3;
	public static int UPDATE_CONTROL_BTN = 4;
	public static String CONTROL_BTN_NAME = "controlBtn";
	public static int UPDATE_PLANT_STATE = 5;
	public static String PLANT_STATE_NAME = "plantState";
	public static int UPDATE_NOTICE = 6;
	public static String NOTICE_NAME = "MESSAGE";
	//更新树的界面
	public static int TREE_STATE0 = 100;
	public static int TREE_STATE1 = 101;
	public static int TREE_STATE2 = 102;
	public static int TREE_STATE3 = 103;
	public static int TREE_STATE_BAD1 = 201;
	public static int TREE_STATE_BAD2 = 202;
	public static int TREE_STATE_BAD3 = 203;
	//更新控制按钮的界面
	public static int CONTROL_BTN_SINGLE_START = 100;
	public static int CONTROL_BTN_END = 101;
	public static int CONTROL_BTN_MUTI_START = 102;
	public static int CONTROL_BTN_MUTI_EXIT = 103;
	public static int PLANT_STATE_MUTI_START = 100;
	public static int PLANT_STATE_MUTI_ABORT = 101;
	public static int PLANT_STATE_MUTI_SUCCESS = 102;
	public static int PLANT_STATE_MUTI_JOIN = 103;

}
