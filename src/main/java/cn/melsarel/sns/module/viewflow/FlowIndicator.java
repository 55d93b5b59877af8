/*
 * Lets an indicator attach to a ViewFlow, receive its switch events and follow its scroll offsets.
 */
package cn.melsarel.sns.module.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
