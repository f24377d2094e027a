package com.example.eiffelyk.yijianlian.modules.chats.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.timeutil.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 聊天列表适配器
 */
public class YJLMsgAdapter extends BaseRecyclerViewAdapter<YJLModelChatContacts> {

    // 是否选择模式
    private boolean selectionMode = false;
    // 选择状态记录
    private List<Boolean> selectedFlags = new ArrayList<>();

    public YJLMsgAdapter(int layoutResId, @Nullable List<YJLModelChatContacts> data) {
        super(layoutResId, data);
    }

    @Override
    public void setData(@Nullable List<YJLModelChatContacts> data) {
        super.setData(data);

        if (getSelectedFlags().size() > 0)
            getSelectedFlags().clear();
        for (YJLModelChatContacts contact : data) {
            getSelectedFlags().add(false);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, YJLModelChatContacts item) {
        ImageView iv_portrait = helper.getView(R.id.iv_portrait);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView tv_date = helper.getView(R.id.tv_date);
        ImageView iv_choose = helper.getView(R.id.iv_choose);
        TextView tv_count = helper.getView(R.id.tv_count);

        DrawableTypeRequest<String> loadHead = Glide.with(context).load(item.getAvatar());
        loadHead.placeholder(R.drawable.ic_chat_avatar);
        loadHead.into(iv_portrait);

        if (!TextUtils.isEmpty(item.getCompanyName()) && !TextUtils.isEmpty(item.getNickname())) {
            tv_name.setText(String.format(Locale.getDefault(), "%s-%s", item.getCompanyName(), item.getNickname()));
        } else {
            tv_name.setText(String.format(Locale.getDefault(),"%s%s",item.getCompanyName(), item.getNickname()));
        }

        if (item.getLastMsg() != null) {
            // 类型 2 为图片消息
            if (2 == item.getLastMsg().getType()) {
                tv_content.setText("[图片]");
            } else {
                tv_content.setText(item.getLastMsg().getContent());
            }
            tv_date.setText(TimeFormatter.formatTime(item.getLastMsg().getTime()));
        }

        if (selectionMode) {
            iv_choose.setVisibility(View.VISIBLE);
            if (getSelectedFlags().get(helper.getItemPosition())) {
                iv_choose.setImageResource(R.mipmap.b_shopping_choose);
            } else {
                iv_choose.setImageResource(R.mipmap.b_shopping_choose_nor);
            }
        } else {
            iv_choose.setVisibility(View.INVISIBLE);
        }

        if (item.getCount() > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(item.getCount() > 99 ? "..." : String.valueOf(item.getCount()));
        } else {
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * 获取选择状态的列表
     *
     * @return 选择状态列表
     */
    public List<Boolean> getSelectedFlags() {
        return selectedFlags;
    }

    /**
     * 当前是否为批量选择模式
     *
     * @return true 是 false 否
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isAllSelected() {
        for (boolean b : getSelectedFlags()) {
            if (!b)
                return false;
        }
        return true;
    }

    /**
     * 切换选中和非选中状态
     *
     * @param position 位置
     */
    public void toggleSelected(int position) {
        if (getSelectedFlags().size() > position) {
            getSelectedFlags().set(position, !getSelectedFlags().get(position));
        }
    }

    /**
     * 设置全部选中 或 全部非选中状态
     *
     * @param selected true 全部选中 false全部非选中
     */
    public void setAllSelected(boolean selected) {
        for (int i = 0; i < getSelectedFlags().size(); i++) {
            getSelectedFlags().set(i, selected);
        }
    }

    /**
     * 设置批量模式
     *
     * @param selectionMode 模式
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
