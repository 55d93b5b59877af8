/*
 * Declares a single callback, OnViewChange, that receives an int view value.
 */
package cn.melsarel.sns.activity.gamedetail2;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
