/*
 * Plain holder for one phase's display block layout, colours, backlight level and sensor read
 * timing, filled from the native picture-info array.
 */
package com.huawei.environment.entity;

/**
 * Typ:实体类，封装显示模块信息的实体类
 */
public class ShowPicInfo {
    public int upLeft_x;
    public int upLeft_y;
    public int height;
    public int width;
    public int showTime;
    public int backLightLevel;
    public int showRgb;
    public int backRgb;
    public int sideWidth;
    public int sideRgb;
    public int sideFlag;
    public int readTime;/*读取的次数*/
    public int readDelayTime;/*第一次读取数据的时间*/
    public int readPerDelay;/*前后两次读取的时间间隔*/

}
