/*
 * Lists recharge packages and lets the user pick one by tapping a row. Selection is kept in two
 * places: the checked flag on each ProductVO, which drives the row background, and
 * selectedProduct, which callers read back. A tap clears every flag, marks the tapped product,
 * stores it and redraws all rows. Each row shows the old price struck through, the current price
 * and a multi-line feature text, and hides the feature and old price views when their text is
 * blank.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.zxierbazi.sjhdw.R;

import java.util.List;

/**
 * 充值套餐列表
 */

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private List<ProductVO> products;

  private ProductVO selectedProduct;

  private Context context;

  public ProductAdapter(Context context) {
    this.context = context;
  }

  /**
   * 所有产品都不选
   */
  private void clearChecked(){
    // There is nothing to clear before setProducts has supplied a list.
    if (products == null){
      return;
    }
    for (ProductVO product : products){
      product.setChecked(false);
    }
  }

  private String buildFeatureText(ProductVO product) {
    return Linq.of(product.getProductFeatures())
        .map(productFeature -> {
          StringBuilder featureDes = new StringBuilder();
          featureDes.append(productFeature.getFeature().getDesc());
          if (productFeature.isLimitAmount()){
            featureDes.append("\uFF0C " + productFeature.getAmountDesc());
          }
          if (productFeature.isLimitExpireTime()){
            featureDes.append("\uFF0C 有效期" + productFeature.getExpireLength() + productFeature.getExpireUnit().getDesc());
          }
          if (!productFeature.isLimitAmount() && !productFeature.isLimitExpireTime()){
            featureDes.append("永久有效！");
          }
          return featureDes.toString();
        }).join("\n");
  }

  /**
   * text为空，则隐藏textView
   */
  private void hideIfEmpty(TextView textView){
    // The text is trimmed so whitespace-only text also counts as empty. VISIBLE is set explicitly
    // because a recycled row may have been hidden earlier.
    String text = textView.getText().toString().trim();
    if (text.length() == 0){
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
    }
  }

  public ProductVO getSelectedProduct() {
    return selectedProduct;
  }

  /**
   * Only the reference is stored; the product's checked flag is not set, so the highlighted row
   * follows the flags and not this value.
   */
  public ProductAdapter setSelectedProduct(ProductVO selectedProduct) {
    this.selectedProduct = selectedProduct;
    return this;
  }

  public ProductAdapter setProducts(List<ProductVO> products) {
    // The list is kept by reference, so checked flags changed by taps are visible to whoever owns
    // the list.
    this.products = products;
    notifyDataSetChanged();
    return this;
  }

  @Override
  public int getItemCount() {
    return products==null?0:products.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ViewHolder viewHolder = (ViewHolder)holder;
    ProductVO product = products.get(position);

    viewHolder.oldPriceView.setText(String.valueOf(product.getOldPrice()));
    //给原价添加删除线
    viewHolder.oldPriceView.setPaintFlags(viewHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    // This takes oldPriceView's paint flags and adds strike-through, so unitView ends up with the
    // same flags as the old price.
    viewHolder.unitView.setPaintFlags(viewHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    viewHolder.currentPriceView.setText(String.valueOf(product.getPrice()));
    viewHolder.featuresView.setText(buildFeatureText(product));

    // 有些时候并不存在优惠信息，那么会隐藏textView
    hideIfEmpty(viewHolder.featuresView);
    hideIfEmpty(viewHolder.oldPriceView);

    // 选中的样式和非选中的样式不一样
    viewHolder.wrapper.setBackground(product.isChecked()?ContextCompat.getDrawable(context, R.drawable.bg_common_product_item_checked):
    ContextCompat.getDrawable(context, R.drawable.bg_common_product_item));
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
    return new ViewHolder(view);
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private LinearLayout wrapper;
    private TextView featuresView;
    private TextView oldPriceView;
    private TextView unitView;
    private TextView currentPriceView;

    public ViewHolder(View itemView) {
      super(itemView);
      wrapper = itemView.findViewById(R.id.ll_product_wrapper);
      featuresView = itemView.findViewById(R.id.tv_product_features);
      oldPriceView = itemView.findViewById(R.id.tv_old_price);
      unitView = itemView.findViewById(R.id.tv_unit);
      currentPriceView = itemView.findViewById(R.id.tv_current_price);

      // This holder becomes the click handler only if the inflated row has no listener yet.
      if (!itemView.hasOnClickListeners()){
        itemView.setOnClickListener(this);
      }
    }

    @Override
    public void onClick(View view) {
      // getAdapterPosition is negative while the row is being removed or the data is being reset,
      // as in FriendAdapter; the tap is then ignored.
      if (getAdapterPosition() < 0){
        return;
      }
      // Clearing before marking keeps at most one product checked. notifyDataSetChanged then
      // rebinds every row, so the previous selection loses its highlight.
      clearChecked();

      selectedProduct = products.get(getAdapterPosition());
      selectedProduct.setChecked(true);
      notifyDataSetChanged();
    }
  }
}
