/*
 * Lays out user head images with nicknames in a fixed grid, placing each cell by hand with
 * layout() and tracking the next free top of every column. It keeps an add button after the last
 * item. initData, called after setPad, computes the column width and column lefts. load puts a
 * cell in the shortest column, or in the add button's slot when its sequence number is 0, and
 * posts the real addView to the message queue. delete turns a cell's coordinates back into a
 * 1-based grid position, removes the cell and moves every later child back one slot.
 */
package cn.melsarel.sns.activity.friend;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.write.ItemType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.GroupMenData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddFriendViewGroup extends ViewGroup {
    private String TAG = "AddImageViewGroup";
    private int column = 4; // 列数
    /**
     * Each column starts at topPad. Placement takes the column with the smallest value, and
     * onMeasure uses the largest value as the content height.
     */
    private int[] tops; // 列的顶部高度
    private int[] lefts; // 列的左边距
    private int visualWidth; // 可见宽度
    private int visualHeight; // 可见高度
    private final int columnSpace = 10; // 两列之间的间隔
    private int columnWidth; // 一列的宽度
    private Context context;
    /**
     * Base for item tags and click indices; it is set only when load gets sequence 0.
     */
    int current_num;
    /**
     * Number of items expected. The posted add compares the child count against it to decide when
     * to place the add button.
     */
    private int total = 0; // 全部photo数量
    private int del_index;// 删除项的序号
    private List<GroupMenData> dataList;
    private int lineSpace = 0; // 两行之间的距离
    /**
     * Serves both as the gap between columns and as the outer left and right margin.
     */
    private int itemSpace = 0; // 列之间的距离
    private int leftPad = 0; // 左边距
    private int topPad = 0; // 顶部
    /**
     * When false, every delete icon is hidden and no add button follows loading.
     */
    private boolean isYouCreated = true;
    private int textViewH;// 文本高度

    public AddFriendViewGroup(Context context) {
        super(context);
        // The arrays are sized from column here, so the column count is fixed for this instance.
        tops = new int[column];
        lefts = new int[column];
        this.context = context;
    }

    /**
     * 对齐距离
     * @param left
     * @param top
     */
    public void setPad(int left, int top) {
        // Must be called before initData, because initVariable reads both pads to build tops and
        // lefts; reset reuses them.
        leftPad = left;
        topPad = top;
    }

    /**
     * 初始化数据
     * @param visualWidth
     * @param visualHeight
     * @param lineSpace
     * @param itemSpace
     * @param column
     */
    public void initData(int visualWidth, int visualHeight, int lineSpace, int itemSpace, int column) {
        // Spacing is stored first because initVariable uses itemSpace to compute the widths.
        this.lineSpace = lineSpace;
        this.itemSpace = itemSpace;
        initVariable(visualWidth, visualHeight);
    }

    /**
     * 初始化变量
     * @param visualWidth
     * @param visualHeight
     */
    private void initVariable(int visualWidth, int visualHeight) {
        this.visualWidth = visualWidth;
        this.visualHeight = visualHeight;
        if (this.visualWidth <= 0 || this.visualHeight <= 0) {
            L.d(TAG, "参数出错：visualWidth，visualHeight，不能为0");
        }
        // Worked example: with visualWidth 720, itemSpace 16 and 4 columns, columnWidth is (720 -
        // 80) / 4 = 160. lefts become 16, 192, 368 and 544 plus leftPad, which leaves 16 px after
        // the last column.
        columnWidth = (this.visualWidth - itemSpace * (column + 1)) / column;
        for (int i = 0; i < tops.length; i++) {
            tops[i] = 0 + topPad;
        }
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = itemSpace * (i + 1) + columnWidth * i + leftPad;
            L.d(TAG, "=>" + this.visualWidth + "=>" + columnWidth + "=>" + lefts[i]);
        }

        // Measures a throwaway 18 sp TextView with unspecified size to get one text height for
        // every row, so each cell is columnWidth + textViewH tall.
        TextView textView = new TextView(context);
        textView.setTextSize(18);
        textView.setText("测试");
        textView.measure(0, 0);
        textViewH = textView.getMeasuredHeight();
        L.d(TAG, "maxTextH:" + textViewH);
    }

    /**
     * Does nothing. Children keep the bounds set by the explicit layout() calls in addButton, load
     * and relayoutAfterRemoval.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    // 精确尺寸
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        L.d(TAG, "onMeasure,child count:" + getChildCount());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxheight = 0;
        for (int i = 0; i < tops.length; i++) {
            if (maxheight < tops[i]) {
                maxheight = tops[i];
            }
        }
        L.d(TAG, "onMeasure->maxheight:" + maxheight);
        // The height is the tallest column plus 10 px; for example, tops of 420, 420, 240 and 240
        // give 430.
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), maxheight + 10);
    }

    public void setIsYouCreated(boolean b) {
        isYouCreated = b;
    }

    /**
     * Rebuilds tops and lefts from the stored size and removes every child. total and current_num
     * keep their values.
     */
    public void reset() {
        initVariable(visualWidth, visualHeight);
        this.removeAllViews();
    }

    /***
     * 添加“+”号按钮
     */
    public void addButton() {
        // Ties go to the lowest column index because the comparison is strict. Since all cells are
        // the same height, rows fill from left to right.
        int index = 0;
        int min = tops[index];
        for (int i = 1; i < tops.length; i++) {
            if (min > tops[i]) {
                min = tops[i];
                index = i;
            }
        }
        // lineSpace is added before the top is taken, so the first row starts at topPad +
        // lineSpace, which is the formula delete relies on.
        tops[index] += lineSpace;

        Rect rect = new Rect();
        LinearLayout imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView remoteImageView = new ImageView(context);
        remoteImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        remoteImageView.setBackgroundResource(R.drawable.select_group_add_member);
        imgLayout.addView(remoteImageView, new LinearLayout.LayoutParams(columnWidth - 10, columnWidth - 10));

        TextView textView = new TextView(context);
        textView.setText("邀请");
        textView.setTextColor(getResources().getColor(R.color.gray1));
        textView.setSingleLine(true);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = SysApplication.getInstance().getDensityDpiInt() * 5;
        imgLayout.addView(textView, textParams);

        rect.left = lefts[index];
        rect.top = tops[index];
        rect.right = lefts[index] + columnWidth;
        rect.bottom = rect.top + columnWidth + textViewH;
        tops[index] = rect.bottom;
        imgLayout.measure(0, 0);
        imgLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
        // The BUTTON tag lets load recognise this view as the last child and reuse its slot.
        imgLayout.setTag(ItemType.BUTTON);

        // addView is posted, so getChildCount() does not count this button until the runnable has
        // run. The button's click index is always 1.
        post(new AddPosterViewToViewGroupRunnable(imgLayout, 1, true));
    }

    public void loadList(List<GroupMenData> groupMenDatas) {
        // total grows by the whole batch before any cell is posted, so the posted check against
        // total is met at the last item, not the first.
        total += groupMenDatas.size();
        int num;
        for (int i = 0; i < groupMenDatas.size(); i++) {
            // The first item gets sequence 0 and so takes the add button's slot; later items go to
            // the shortest column.
            num = i;
            load(num, groupMenDatas.get(i));
        }
    }


    public void loadSimple(GroupMenData groupMenData) {
        total++;
        int num = 0;
        load(num, groupMenData);
    }

    /**
     * 添加头像
     * @param nub 本次加载中的序号，0 时占用最后一个子视图的位置
     */
    public final void load(int nub, GroupMenData groupMenData) {
        int index = 0;
        int num = nub;
        int childCount = getChildCount();
        // Read before anything is removed; getChildAt returns null when the group is empty.
        View buttonView = getChildAt(childCount - 1);

        Rect rect = new Rect();
        LinearLayout imgLayout = new LinearLayout(context);
        imgLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout headLayout = new RelativeLayout(context);
        headLayout.setLayoutParams(new LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT));

        RemoteImageView remoteImageView = new RemoteImageView(context, columnWidth - 10);
        ImageLoader.getInstance().displayImage(Href.getHeadImg(groupMenData.userId) , remoteImageView, UilConfig.builerForHeadImg.build());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(columnWidth - 10, columnWidth - 10);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headLayout.addView(remoteImageView, relativeParams);

        ImageView deleteImageView = new ImageView(context);
        deleteImageView.setImageResource(R.drawable.icon_del_photo);
        deleteImageView.setTag(ItemType.DELETE);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(columnWidth / 3, columnWidth / 3);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headLayout.addView(deleteImageView, deleteParams);

        // The delete icon shows only when isYouCreated is set, and even then not on the current
        // user's own avatar.
        if (isYouCreated) {
            if (groupMenData.userId == SysApplication.getInstance().getMyUserId()) {
                deleteImageView.setVisibility(View.GONE);
            }
        } else {
            deleteImageView.setVisibility(View.GONE);
        }

        imgLayout.addView(headLayout);

        TextView textView = new TextView(context);
        textView.setText(groupMenData.nickName);
        textView.setTextColor(getResources().getColor(R.color.black_text));
        textView.setSingleLine(true);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = SysApplication.getInstance().getDensityDpiInt() * 5;
        imgLayout.addView(textView, textParams);

        if (dataList == null) {
            dataList = new ArrayList<GroupMenData>();
        }
        dataList.add(groupMenData);

        if (nub != 0) {
            int min = tops[index];
            for (int i = 1; i < tops.length; i++) {
                if (min > tops[i]) {
                    min = tops[i];
                    index = i;
                }
            }
            tops[index] += lineSpace;
            rect.left = lefts[index];
            rect.top = tops[index];
            rect.right = lefts[index] + columnWidth;
            rect.bottom = rect.top + columnWidth + textViewH;
            tops[index] = rect.bottom;
        } else {
            // current_num is the index of the last child. For example, with two items plus the
            // button, current_num is 2, so the batch's first item replaces the button and is
            // tagged 2, and the next items are tagged 3, 4 and so on.
            current_num = this.getChildCount() - 1;
            if (buttonView != null && ((Object) ItemType.BUTTON).equals(buttonView.getTag())) {
                removeView(buttonView);
                // The button's bounds are reused as they are. tops does not move, because that
                // slot was already counted when the button was placed.
                rect.left = buttonView.getLeft();
                rect.top = buttonView.getTop();
                rect.right = buttonView.getRight();
                rect.bottom = buttonView.getBottom();
            } else {
                // With no button, the cell goes to the shortest column, and tops is advanced.
                int min = tops[index];
                for (int i = 1; i < tops.length; i++) {
                    if (min > tops[i]) {
                        min = tops[i];
                        index = i;
                    }
                }
                tops[index] += lineSpace;
                rect.left = lefts[index];
                rect.top = tops[index];
                rect.right = lefts[index] + columnWidth;
                rect.bottom = rect.top + columnWidth + textViewH;
                tops[index] = rect.bottom;
            }
        }
        // The tag and the click index are fixed here and are not renumbered after a delete.
        imgLayout.setTag(current_num + num);
        imgLayout.measure(0, 0);
        imgLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
        post(new AddPosterViewToViewGroupRunnable(imgLayout, (current_num + num), false));
    }

    /**
     * 删除头像操作
     * @param view
     * @return
     */
    public int delete(View view) {
        int left = view.getLeft();
        int top = view.getTop();

        int x = 0;
        int y = 1;

        // x is the 1-based column whose left matches the view's left, or 0 if none matches.
        for (int i = 0; i < lefts.length; i++) {
            if (left == lefts[i]) {
                x = i + 1;
                break;
            }
        }

        // Row i has its top at topPad + i*(columnWidth + textViewH) + (i+1)*lineSpace, the same
        // way tops advances. y is the 0-based row, or stays 1 when no row within 100 matches.
        for (int i = 0; i < 100; i++) {
            if (top == topPad + i * (columnWidth + textViewH) + (i + 1) * lineSpace) {
                y = i;
                break;
            }
        }
        // 1-based grid position. For example, with 4 columns the third cell of the second row
        // gives x = 3, y = 1 and 4*1 + 3 = 7.
        del_index = column * y + x;
        L.d(TAG, "del_index:" + del_index);

        removeView(view);
        total = this.getChildCount()-1;
        L.e("cccc","total:"+total);

        relayoutAfterRemoval(del_index);

        return del_index;
    }

    /**
     * 获取头像的位置序号
     * @param view
     * @return
     */
    public int getIndex(View view) {
        // Uses the same coordinate-to-position mapping as delete but removes nothing. It still
        // overwrites del_index.
        int left = view.getLeft();
        int top = view.getTop();

        int x = 0;
        int y = 1;

        for (int i = 0; i < lefts.length; i++) {
            if (left == lefts[i]) {
                x = i + 1;
                break;
            }
        }

        for (int i = 0; i < 100; i++) {
            if (top == topPad + i * (columnWidth + textViewH) + (i + 1) * lineSpace) {
                y = i;
                break;
            }
        }
        del_index = column * y + x;

        return del_index;
    }

    /**
     * 添加handler重新布局
     * @param index
     */
    private void relayoutAfterRemoval(int index) {

        // After removeView, the child that followed the removed one is at index del_index - 1, so
        // the loop starts there.
        int i = index - 1;
        ArrayList<View> arrayList = new ArrayList<View>();
        for (; i < this.getChildCount(); i++) {
            View v = getChildAt(i);
            v.measure(0, 0);
            // If a child's new position i is in the last column, it came from column 0 of the next
            // row, so it moves up one row height and to the last column. Any other child stays in
            // its row and shifts one column left. With 4 columns, the child moving to position 3
            // goes from the start of row 1 to the end of row 0.
            if ((i + 1) % column == 0) {
                v.layout(lefts[column - 1],
                        v.getTop() - columnWidth - lineSpace - textViewH,
                        lefts[column - 1] + columnWidth,
                        v.getBottom() - columnWidth - lineSpace - textViewH);
            } else {
                v.layout(lefts[i % column], v.getTop(),
                        lefts[i % column] + columnWidth, v.getBottom());
            }
            arrayList.add(v);
        }

        // The posted runnable detaches and re-appends the moved views in their current order.
        post(new DeletePosterViewToViewGroupRunnable(arrayList));

        // Shrinks the column that lost its last cell. The first column whose top differs from its
        // right neighbour takes that neighbour's top, so [520, 520, 300, 300] becomes [520, 300,
        // 300, 300]. If all tops are equal, the last column drops by one row height.
        for (int j = 1; j < tops.length; j++) {
            if (tops[j - 1] != tops[j]) {
                tops[j - 1] = tops[j];
                break;
            } else if (j == tops.length - 1) {
                tops[j] -= lineSpace+columnWidth+textViewH;
            }
        }
    }

    // 删除后重新添加已重新布局的视图
    class DeletePosterViewToViewGroupRunnable implements Runnable {
        ArrayList<View> arrayList;

        public DeletePosterViewToViewGroupRunnable(ArrayList<View> arrayList) {
            this.arrayList = arrayList;
        }

        public void run() {

            for (View v : arrayList) {
                // Each view is detached first because addView throws while a view still has a
                // parent.
                ViewGroup parent = ((ViewGroup) v.getParent());
                if (parent != null) {
                    parent.removeView(v);
                    L.d(TAG, "parent null");
                }
                AddFriendViewGroup.this.addView(v);

            }
        }
    }

    /**
     * 添加项点击事件
     *
     */
    final class AddPosterViewToViewGroupRunnable implements Runnable {
        View pv;
        boolean isButton;
        int index;

        public AddPosterViewToViewGroupRunnable(View v, int index,
                                                boolean isButton) {
            this.pv = v;
            this.index = index;
            this.isButton = isButton;
        }

        public final void run() {
            AddFriendViewGroup.this.addView(pv, -1, AddFriendViewGroup.this.generateDefaultLayoutParams());
            if (!isButton) {
                // Only item cells carry the DELETE tag. The click reports the delete icon together
                // with the index fixed at load time.
                final View imageView = pv.findViewWithTag(ItemType.DELETE);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.postItemClick(imageView, index);
                        }
                    }
                });

                // This runs inside the posted add, so the count already includes this cell; once
                // it reaches total, the add button is placed.
                if (getChildCount() >= total && isYouCreated) {
                    addButton();
                }
            } else {
                // For the button, the whole cell is the click target.
                pv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.postItemClick(pv, index);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clicks are ignored while this is null.
     */
    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener delListener) {
        this.itemClickListener = delListener;
    }

    public interface ItemClickListener {

        public void postItemClick(View v, int num);

    }
}
