/*
 * Shows toggle items as TaggleViews, each with its name and an icon chosen by its checked state.
 * changeData swaps in new entities, matching them by name.
 */
package com.melrarel.cloudhome.adapter.operator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.customs.TaggleView;
import com.melrarel.cloudhome.entity.TaggleEntity;

import java.util.List;

public class OperatorItemAdapter extends BaseQuickAdapter<TaggleEntity, BaseViewHolder> {
    public OperatorItemAdapter(int layoutResId, List<TaggleEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaggleEntity item) {
        TaggleView taggleView = helper.getView(R.id.taggleView);
        taggleView.setContent(item.getName());
        // A checked item shows its checked icon resource, and an unchecked one shows its unchecked
        // resource.
        if (item.isChecked()) {
            taggleView.setImageRes(item.getCheckedRes());
        } else {
            taggleView.setImageRes(item.getNoCheckedRes());
        }
    }


    /**
     * Every entry whose name equals the entity's name is replaced, not just the first one. If
     * nothing matches, the list is unchanged, and a null name on the passed entity throws.
     */
    public void changeData(TaggleEntity entity) {
        for (int i = 0; i < getData().size(); i++) {
            if (entity.getName().equals(getData().get(i).getName()))
                setData(i,entity);
        }
    }
}
