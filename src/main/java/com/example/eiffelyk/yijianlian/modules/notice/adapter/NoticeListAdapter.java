/*
 * Binds notice items to list rows, reusing row views through a ViewHolder stored as the view's tag
 * and copying each item's fields into four TextViews. getView inflates or reuses a row, then
 * bindItem chooses colours from the item's status and fills in the text. The adapter keeps its own
 * reference to the list it was given, and getView reads items from that list by position.
 */
package com.example.eiffelyk.yijianlian.modules.notice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseListAdapter;
import com.example.eiffelyk.yijianlian.modules.msg.model.YJLModelMsgNoticeItem;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseListAdapter {
    /**
     * Cast from the constructor's List argument, so passing any List that is not an ArrayList
     * makes construction throw ClassCastException.
     */
    private ArrayList<YJLModelMsgNoticeItem> notices;
    public NoticeListAdapter(Context context, List<YJLModelMsgNoticeItem> notices) {
        super(context, notices);
        this.notices=(ArrayList<YJLModelMsgNoticeItem>)notices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // stored as the tag; later calls with a recycled row skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fragment_yjl_msg_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder,notices.get(position));
        return convertView;
    }

    private void bindItem(ViewHolder holder,YJLModelMsgNoticeItem item){
        // Status 1 gives all three texts the same grey; any other status gives each text its own
        // colour.
        if (item.getStatus()==1){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.COLOR_AAAEB3));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.COLOR_AAAEB3));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.COLOR_AAAEB3));
        }else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.COLOR_FF6700));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.COLOR_616366));
            holder.subtitleText.setTextColor(context.getResources().getColor(R.color.COLOR_919599));
        }
        // Item fields are shown in shifted views: title goes to statusText, subtitle to titleText
        // and content to subtitleText.
        holder.statusText.setText(item.getTitle());
        holder.timeText.setText(item.getNoticeTime());
        holder.titleText.setText(item.getSubtitle());
        holder.subtitleText.setText(item.getContent());
        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier item whose content was empty.
        if (TextUtils.isEmpty(item.getContent())){
            holder.subtitleText.setVisibility(View.GONE);
        }else {
            holder.subtitleText.setVisibility(View.VISIBLE);

        }
    }
    private class ViewHolder {
        private TextView statusText;
        private TextView timeText;
        private TextView titleText;
        private TextView subtitleText;

        private ViewHolder(View itemView) {
            statusText = itemView.findViewById(R.id.item_fragment_yjl_msg_list_text_status);
            timeText = itemView.findViewById(R.id.item_fragment_yjl_msg_list_text_time);
            titleText = itemView.findViewById(R.id.item_fragment_yjl_msg_list_text_title);
            subtitleText = itemView.findViewById(R.id.item_fragment_yjl_msg_list_text_subtitle);
        }
    }
}
