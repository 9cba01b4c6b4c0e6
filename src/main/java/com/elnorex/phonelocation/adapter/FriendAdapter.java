/*
 * Shows a list of friends in a RecyclerView and reports row taps and delete taps back to one
 * OnFriendDeleteListener by adapter position. setUsers keeps the list by reference and redraws
 * every row. Each row is inflated from item_friend and bound from a UserVO, with the friend remark
 * as the name and the user name as the phone text. Clicks are handled in the inner ViewHolder,
 * which reads the adapter's listener field at click time, so a listener set after rows exist still
 * receives their clicks.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.zxierbazi.sjhdw.R;

import java.util.List;

/**
 * 好友列表
 */
public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<UserVO> users;
  private Context context;

  public FriendAdapter(Context context) {
    this.context = context;
  }

  public List<UserVO> getUsers() {
    return users;
  }

  public FriendAdapter setUsers(List<UserVO> users) {
    this.users = users;
    notifyDataSetChanged();
    return this;
  }

  @Override
  public int getItemCount() {
    // A null list, as before setUsers is called, shows zero rows instead of failing.
    return users == null ? 0 : users.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ViewHolder viewHolder = (ViewHolder)holder;
    UserVO user = users.get(position);
    // An empty or null remark shows the placeholder "还未命名", and the color check below uses the
    // same test so the placeholder is always drawn in dark gray while a real remark uses
    // ad_prefix_black.
    viewHolder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark())?"还未命名":user.getFriendRemark());
    Resources resources = context.getResources();
    int color =
        TextUtils.isEmpty(user.getFriendRemark())?resources.getColor(R.color.dark_gray):(resources
            .getColor(R.color.ad_prefix_black));
    // The color is set on every bind because a recycled holder keeps the previous row's color.
    viewHolder.nameView.setTextColor(color);
    viewHolder.phoneView.setText(user.getUserName());
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
    return new ViewHolder(view);
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private TextView nameView;
    private TextView phoneView;
    private ImageView deleteView;

    private ConstraintLayout rootView;

    public ViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.tvName);
      phoneView = itemView.findViewById(R.id.tvPhone);
      rootView = itemView.findViewById(R.id.clItemRoot);
      deleteView = itemView.findViewById(R.id.ivDelete);
      rootView.setOnClickListener(this);
      deleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.clItemRoot){
        if (listener != null){
          // getAdapterPosition is negative when the row has no valid position, for example during
          // removal, and the click is then dropped instead of being passed on.
          if (getAdapterPosition() < 0){
            return;
          }
          listener.onItemClick(getAdapterPosition());
        }
      } else if (view.getId() == R.id.ivDelete){
        if (listener != null){
          if (getAdapterPosition() < 0){
            return;
          }
          listener.onDelete(getAdapterPosition());
        }
      }
    }
  }

  /**
   * Shared by every ViewHolder; while it is null, row and delete clicks do nothing.
   */
  private OnFriendDeleteListener listener;

  public void setOnFriendDeleteListener(OnFriendDeleteListener listener){
    this.listener = listener;
  }

  public interface OnFriendDeleteListener{
    void onDelete(int position);
    void onItemClick(int position);
  }


}
