/*
 * Renders a chat conversation in a RecyclerView, picking one of four row layouts by who sent each
 * message and whether it is text or an image. getItemViewType maps each message to a view type,
 * onCreateViewHolder inflates the matching layout and records the parent's Context, and
 * onBindViewHolder routes to one of four bind methods. Those methods fill the timestamp, avatar
 * and content, and for the user's own messages also the send status. The message list is passed in
 * by reference and handed back through getMessages, and clicks on any row go to an optional
 * listener with the view type and position.
 */
package com.example.eiffelyk.yijianlian.modules.chats.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseViewHolder;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatMessage;
import com.example.eiffelyk.yijianlian.modules.timeutil.TimeFormatter;
import com.example.eiffelyk.yijianlian.view.widget.TipTextView;

import java.util.List;

/**
 * 聊天界面的适配器
 */
public class YJLChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Kept by reference, not copied. getItemCount treats null as empty, but every other method
     * indexes into the list directly.
     */
    private List<YJLModelChatMessage> messages;
    /**
     * Set in onCreateViewHolder from the parent view and used by the bind methods for Glide; this
     * works because RecyclerView creates a holder before it binds one.
     */
    private Context context;
    private LayoutInflater inflater;
    private long lastShowTime = 0L;

    public YJLChatAdapter(List<YJLModelChatMessage> messages) {
        this.messages = messages;
    }

    /**
     * 判断是否显示当前的发送时间
     *
     * @param newTime 新的消息时间
     * @param position 当前消息的位置
     * @return true 显示 false 不显示
     */
    private boolean shouldShowTime(long newTime, int position) {
        // Every tenth row (0, 10, 20, ...) always shows its time. This also covers position 0,
        // which has no previous message to compare with.
        if (position % 10 == 0) {
            return true;
        }
        long prevTime = messages.get(position - 1).getCreatedAt();
        // Takes the absolute gap to the previous message, integer-divides it by 60 and compares
        // the result with 5. A gap of 359 gives 5 and hides the time, while 360 gives 6 and shows
        // it, whichever of the two timestamps is larger.
        long time = (newTime - prevTime >= 0 ? (newTime - prevTime)
                : (prevTime - newTime)) / 60;
        return time > 5;
    }

    /**
     * 消息对方文本的绑定
     *
     * @param viewHolder 基础ViewHolder
     * @param position 当前消息的位置
     */
    private void bindInTextItem(BaseViewHolder viewHolder, int position) {
        ImageView iv_portrait = viewHolder.getView(R.id.iv_portrait);
        TipTextView tipTextView = viewHolder.getView(R.id.tipTextView);
         final TextView tvTime = viewHolder.getView(R.id.tv_time);

        long time = messages.get(position).getCreatedAt();

        // 设置发送时间
        if (shouldShowTime(time, position)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeFormatter.formatTimeDetailed(time));
        } else
            tvTime.setVisibility(View.GONE);

        // 设置为对方的头像
        com.bumptech.glide.DrawableTypeRequest<String>
                load = com.bumptech.glide.Glide.with(context).load(messages.get(position).getAvatar());
        // The placeholder drawable stays in the avatar view until Glide delivers the loaded image.
        load.placeholder(R.drawable.ic_chat_avatar);
        load.into(iv_portrait);

        tipTextView.setText(messages.get(position).getContent());
    }

    /**
     * 消息对方图片的绑定
     *
     * @param viewHolder 基础ViewHolder
     * @param position 当前消息的位置
     */
    private void bindInImageItem(BaseViewHolder viewHolder, int position) {
        ImageView iv_portrait = viewHolder.getView(R.id.iv_portrait);
        ImageView iv_image = viewHolder.getView(R.id.iv_image);
        final TextView tvTime = viewHolder.getView(R.id.tv_time);
        long time = messages.get(position).getCreatedAt();

        // 设置发送时间
        if (shouldShowTime(time, position)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeFormatter.formatTimeDetailed(time));
        } else
            tvTime.setVisibility(View.GONE);

        // 设置为对方的头像
        com.bumptech.glide.DrawableTypeRequest<String>
                load = com.bumptech.glide.Glide.with(context).load(messages.get(position).getAvatar());
        load.placeholder(R.drawable.ic_chat_avatar);
        load.into(iv_portrait);

        // 设置显示的图片
        com.bumptech.glide.DrawableTypeRequest<String>
                coverLoad = com.bumptech.glide.Glide.with(context).load(messages.get(position).getContent());
        coverLoad.into(iv_image);
    }

    /**
     * 消息自己文本的绑定
     *
     * @param viewHolder 基础ViewHolder
     * @param position 当前消息的位置
     */
    private void bindOutTextItem(BaseViewHolder viewHolder, int position) {
        ImageView iv_portrait = viewHolder.getView(R.id.iv_portrait);
        TipTextView tipTextView = viewHolder.getView(R.id.tipTextView);
        ProgressBar pb_sending = viewHolder.getView(R.id.progressBar);
        ImageView iv_fail = viewHolder.getView(R.id.iv_fail);
        TextView tvTime = viewHolder.getView(R.id.tv_time);

        long time = messages.get(position).getCreatedAt();

        // 设置发送时间
        if (shouldShowTime(time, position)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeFormatter.formatTimeDetailed(time));
        } else
            tvTime.setVisibility(View.GONE);

        // The message is fetched again here, and a null entry returns before the avatar, content
        // and status are set.
        YJLModelChatMessage message = messages.get(position);
        if (message == null) {
            return;
        }

        // 设置为自己的头像
        com.bumptech.glide.DrawableTypeRequest<String>
                load = com.bumptech.glide.Glide.with(context).load(message.getAvatar());
        load.placeholder(R.drawable.ic_chat_avatar);
        load.into(iv_portrait);

        // 设置自己的内容
        tipTextView.setText(message.getContent());
        // 设置发送状态
        switch (message.getLocalMsgStatus()) {
            case 1: // 发送中
                pb_sending.setVisibility(View.VISIBLE);
                iv_fail.setVisibility(View.GONE);
                break;
            case 3: // 发送失败
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.VISIBLE);
                break;
            case 2: // 发送成功
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.GONE);
                break;
            default:
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 消息自己图片的绑定
     *
     * @param viewHolder 基础ViewHolder
     * @param position 当前消息的位置
     */
    private void bindOutImageItem(BaseViewHolder viewHolder, int position) {
        ImageView iv_portrait = viewHolder.getView(R.id.iv_portrait);
        ImageView iv_image = viewHolder.getView(R.id.iv_image);
        ProgressBar pb_sending = viewHolder.getView(R.id.progressBar);
        ImageView iv_fail = viewHolder.getView(R.id.iv_fail);
        final TextView tvTime = viewHolder.getView(R.id.tv_time);

        long time = messages.get(position).getCreatedAt();

        // 设置发送时间
        if (shouldShowTime(time, position)) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeFormatter.formatTimeDetailed(time));
        } else
            tvTime.setVisibility(View.GONE);

        YJLModelChatMessage message = messages.get(position);
        if (message == null) {
            return;
        }

        // 设置为自己的头像
        com.bumptech.glide.DrawableTypeRequest<String>
                load = com.bumptech.glide.Glide.with(context).load(message.getAvatar());
        load.placeholder(R.drawable.ic_chat_avatar);
        load.into(iv_portrait);

        // 设置自己的内容
        com.bumptech.glide.DrawableTypeRequest<String>
                coverLoad = com.bumptech.glide.Glide.with(context).load(message.getContent());
        coverLoad.into(iv_image);

        // 设置发送状态
        switch (message.getLocalMsgStatus()) {
            case 1: // 发送中
                pb_sending.setVisibility(View.VISIBLE);
                iv_fail.setVisibility(View.GONE);
                break;
            case 3: // 发送失败
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.VISIBLE);
                break;
            case 2: // 发送成功
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.GONE);
                break;
            default:
                pb_sending.setVisibility(View.GONE);
                iv_fail.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 判断消息是收到的 还是 自己发的
     *
     * @param position 当前消息的位置
     * @return 返回消息类型
     */
    @Override
    public int getItemViewType(int position) {
        // Talker 2 with type 1 gives 2, and with type 2 gives 4; talker 1 gives 1 and 3. A null
        // message or any other talker/type pair falls through to the default type 0.
        YJLModelChatMessage message = messages.get(position);
        if (message != null) {
            // 发送者 2 为自己，1 为对方；消息类型 1 为文本，2 为图片
            if (message.getTalker() == 2) {
                if (message.getType() == 1)
                    return 2;
                else if (message.getType() == 2)
                    return 4;
            } else if (message.getTalker() == 1) {
                if (message.getType() == 1)
                    return 1;
                else if (message.getType() == 2)
                    return 3;
            }
        }

        return super.getItemViewType(position);
    }

    // 获取数据条目个数
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return messages == null ? 0 : messages.size();
    }

    // 创建item，视图类型：1 对方文本，2 自己文本，3 对方图片，4 自己图片
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        inflater = LayoutInflater.from(context);
        // Type 0 or any other unexpected value falls through to the inbound text layout below the
        // switch.
        switch (viewType) {
            case 1:
                return new BaseViewHolder(inflater.inflate(R.layout.item_act_yjl_chat_in_txt, viewGroup, false));
            case 3:
                return new BaseViewHolder(inflater.inflate(R.layout.item_act_yjl_chat_in_img, viewGroup, false));
            case 2:
                return new BaseViewHolder(inflater.inflate(R.layout.item_act_yjl_chat_out_txt, viewGroup, false));
            case 4:
                return new BaseViewHolder(inflater.inflate(R.layout.item_act_yjl_chat_out_img, viewGroup, false));
        }

        return new BaseViewHolder(inflater.inflate(R.layout.item_act_yjl_chat_in_txt, viewGroup, false));
    }

    // 绑定item
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        // The type is recomputed from the message rather than read from the holder. For type 0
        // none of the four bind methods runs, though the click handler is still attached.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindInTextItem(viewHolder, position);
                break;
            case 3:
                bindInImageItem(viewHolder, position);
                break;
            case 2:
                bindOutTextItem(viewHolder, position);
                break;
            case 4:
                bindOutImageItem(viewHolder, position);
                break;
        }

        // The lambda captures the view type and position as they were at bind time and hands them
        // to the listener on click.
        viewHolder.itemView.setOnClickListener(view -> dispatchItemClick(viewType, position, view));
    }

    /**
     * Callback for row taps; it receives the view type (1 to 4, or 0) and the adapter position,
     * not the message itself.
     */
    public interface ItemClickListener {
        void onItemClick(int viewType, int position);
    }

    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The clicked view is not forwarded, and with no listener set the click is ignored.
     */
    private void dispatchItemClick(int viewType, int position, View view) {
        if (listener != null) {
            listener.onItemClick(viewType, position);
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it appear in later binds;
     * RecyclerView still has to be notified for rows to refresh.
     */
    public List<YJLModelChatMessage> getMessages() {
        return messages;
    }
}
