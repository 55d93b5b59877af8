/*
 * Drives a bottom bar of three tabs, each made of a clickable wrapper, an icon and a label, looked
 * up by id in the activity's layout. A click on a wrapper clears every tab with setDefault and
 * then calls the matching select method, which notifies the optional TabItemListener and marks
 * that tab's icon and label as selected. The select methods can also be called directly with
 * isExeEvent false to change the highlight without notifying the listener. A counter is changed on
 * every click and, when it equals 10 on a click of the game tab, starts an ActionUpdateApp.
 */
package cn.melsarel.sns.activity.tab;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.update.ActionUpdateApp;

public class ActionTabDo {
    private TextView
            tab_menu_game_text,
            tab_menu_toy_text,
            tab_menu_my_text;
    private View
            tab_menu_game_wrap,
            tab_menu_toy_wrap,
            tab_menu_my_wrap;
    private ImageView tab_menu_game, tab_menu_toy, tab_menu_my;
    /**
     * Counter checked on game-tab clicks. It starts at 99, is raised by one on each game-tab click
     * and is set back to 99 by any other tab click or once it has reached 10.
     */
    private int sugestUpdate=99;


    private TabItemListener tabItemListener;
    private Activity context;

    /**
     * The three wrappers share one click listener, which tells them apart by view id; the layout
     * must contain all nine ids or a later call fails with a NullPointerException.
     */
    public ActionTabDo(Activity context) {
        this.context=context;
        tab_menu_game_text = (TextView) context.findViewById(R.id.main_tab_game_text);
        tab_menu_toy_text = (TextView) context.findViewById(R.id.main_tab_toy_text);
        tab_menu_my_text = (TextView) context.findViewById(R.id.main_tab_my_text);

        tab_menu_game_wrap = context.findViewById(R.id.main_tab_game_wrap);
        tab_menu_toy_wrap = context.findViewById(R.id.main_tab_toy_wrap);
        tab_menu_my_wrap = context.findViewById(R.id.main_tab_my_wrap);
        tab_menu_game = (ImageView) context.findViewById(R.id.main_tab_game);
        tab_menu_toy = (ImageView) context.findViewById(R.id.main_tab_toy);

        tab_menu_my = (ImageView) context.findViewById(R.id.main_tab_my);

        tab_menu_game_wrap.setOnClickListener(clickListenerForTabItem);
        tab_menu_toy_wrap.setOnClickListener(clickListenerForTabItem);
        tab_menu_my_wrap.setOnClickListener(clickListenerForTabItem);
    }

    /**
     * Select methods only set one tab to selected and never clear the others, so callers must call
     * this first to keep a single tab highlighted.
     */
    public  void setDefault() {
        tab_menu_game.setSelected(false);
        tab_menu_toy.setSelected(false);
        tab_menu_my.setSelected(false);

        tab_menu_game_text.setSelected(false);
        tab_menu_toy_text.setSelected(false);
        tab_menu_my_text.setSelected(false);
    }


    /**
     * The listener is called before the selected state is set. This method returns this for
     * chaining, while select4 and select5 return nothing.
     */
    public  ActionTabDo select1(boolean isExeEvent) {

        if (tabItemListener != null && isExeEvent)
            tabItemListener.clickTabGood();

        tab_menu_game_text.setSelected(true);
        tab_menu_game.setSelected(true);
        return this;
    }


    public void select4(boolean isExeEvent) {

        if (tabItemListener != null && isExeEvent) {
            tabItemListener.clickTabFind();
        }
        tab_menu_toy_text.setSelected(true);
        tab_menu_toy.setSelected(true);

    }

    public void select5(boolean isExeEvent) {
        if (tabItemListener != null && isExeEvent)
            tabItemListener.clickTabMy();
        tab_menu_my_text.setSelected(true);
        tab_menu_my.setSelected(true);
    }


    /**
     * Passing null turns off notifications, since every select method checks for null before
     * calling the listener.
     */
    public ActionTabDo setTabItemListener(TabItemListener tabItemListener) {
        this.tabItemListener = tabItemListener;
        return this;
    }

    public interface TabItemListener {
        void clickTabGood();

        void clickTabFind();

        void clickTabMy();
    }

    private View.OnClickListener clickListenerForTabItem = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_tab_game_wrap:
                    setDefault();
                    select1(true);
                    sugestUpdate++;
                    // Runs only when the counter equals exactly 10; the counter is set back to 99
                    // before the update action is created.
                    if(sugestUpdate==10){
                        sugestUpdate=99;
                        if(context!=null) {
                            new ActionUpdateApp(context);
                        }

                    }
                    break;
                case R.id.main_tab_toy_wrap:
                    setDefault();
                    select4(true);
                    sugestUpdate=99;
                    break;
                case R.id.main_tab_my_wrap:
                    setDefault();
                    select5(true);
                    sugestUpdate=99;
                    break;
            }
        }
    };
}
