/*
 * Specialises ClothesAdapter for a profile grid in which adapter position 0 is a fixed upload tile
 * rather than a garment. Clicks and binding at position 0 are routed to the upload action and
 * upload layout, every other position goes to the parent behaviour, and deleteClothes keeps that
 * first element.
 */
package com.talvetor.hangapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.holders.ClothHolder;
import com.talvetor.hangapp.models.Cloth;

import java.util.List;

public class ProfileClothesAdapter extends ClothesAdapter {

	public ProfileClothesAdapter(Activity activity, StaggeredGridLayoutManager mStaggeredGridLM, List<Cloth> data) {
		super(activity, mStaggeredGridLM, data);
	}

	@Override
	public void onClick(View view, int position) {
		if (position == 0) createClothAction();
		else super.onClick(view, position);
	}

	private void createClothAction() {
		Intent intent = new Intent(mActivity, UploadClothActivity.class);
		// The result comes back to mActivity's onActivityResult under request code 102, so the
		// activity must match that code.
		mActivity.startActivityForResult(intent, 102);
	}

	@Override
	protected void setClothData(final ClothHolder clothHolder, final Cloth cloth) {
		// The holder's adapter position, not the Cloth, decides the layout. The visibilities are
		// set explicitly on both branches because recycled holders can move between position 0 and
		// the others.
		if (clothHolder.getAdapterPosition() == 0) {
			clothHolder.rlClothHeader.setVisibility(View.GONE);
			clothHolder.llClothInfo.setVisibility(View.GONE);
			clothHolder.llProfileUploadCloth.setVisibility(View.VISIBLE);
		} else {
			clothHolder.rlClothHeader.setVisibility(View.VISIBLE);
			clothHolder.llClothInfo.setVisibility(View.VISIBLE);
			clothHolder.llProfileUploadCloth.setVisibility(View.GONE);
			super.setClothData(clothHolder, cloth);
		}
	}

	/**
	 * Quits second item and exceeding ones
	 */
	@Override
	public void deleteClothes() {
		// With 5 items, notifyItemRangeRemoved(1, 4) is called while the size is still 5, and then
		// elements 1 to 4 are cleared. A list of one or zero items is left untouched.
		if (mClothes.size() > 1) {
			notifyItemRangeRemoved(1, mClothes.size() - 1);
			mClothes.subList(1, mClothes.size()).clear();
		}
	}
}
