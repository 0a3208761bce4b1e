/*
 * Shows a list of Cloth items as cards in a staggered grid and handles taps on them. A tap on the
 * favourite button has one of two effects. On a FavouritesFragment it asks for confirmation and
 * then removes the favourite. Anywhere else it toggles the favourite at once, sends the change
 * through RetrofitHelper, and flips it back with a snackbar if the request fails. Any other tap
 * opens ClothActivity with the cloth and its loaded thumbnail. The owner fills or refreshes the
 * shared list through loadClothes, updateClothes and deleteClothes, and the adapter must be
 * attached to a RecyclerViewEmptySupport before an empty list can show its empty view.
 */
package com.talvetor.hangapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.fragments.FavouritesFragment;
import com.talvetor.hangapp.holders.ClothHolder;
import com.talvetor.hangapp.holders.MainHolder;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;

import java.util.List;

import retrofit2.Response;

public class ClothesAdapter extends RecyclerView.Adapter<ClothHolder>
        implements MainHolder.ClickListener
{
    /**
     * The list passed to the constructor is kept, not copied, so the caller and the adapter share
     * one list, and getClothes hands that same list back.
     */
    protected List<Cloth> mClothes;
    protected Activity mActivity;
    protected Config mConfig;
    /**
     * Set only by the fragment constructor; when null, favourite taps always toggle rather than
     * delete, and snackbars go to the activity's content view.
     */
    private Fragment mFragment;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Filled in by onAttachedToRecyclerView and null until then, which is why loadClothes checks
     * it.
     */
    private RecyclerViewEmptySupport mRecyclerView;


    public ClothesAdapter(Fragment fragment, StaggeredGridLayoutManager layoutManager, List<Cloth> clothes)
    {
        mFragment = fragment;
        // The fragment must already be attached here, since its activity and context are read once
        // and later used for dialogs, intents, snackbars and Config.
        mActivity = fragment.getActivity();
        mLayoutManager = layoutManager;
        mClothes = clothes;
        mConfig = new Config(fragment.getContext());
    }

    public ClothesAdapter(Activity activity, StaggeredGridLayoutManager layoutManager, List<Cloth> clothes)
    {
        // Leaves mFragment null, so every favourite tap from an adapter built this way is a toggle
        // rather than a confirmed delete.
        mActivity = activity;
        mLayoutManager = layoutManager;
        mClothes = clothes;
        mConfig = new Config(activity);
    }

    @Override
    public ClothHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ClothHolder(inflateLayoutView(parent, R.layout.item_cloth), this);
    }

    @Override
    public void onBindViewHolder(ClothHolder holder, int position)
    {
        // Reads the bound position; the holder's adapter position can be NO_POSITION while
        // removals are pending.
        Cloth cloth = mClothes.get(position);

        setClothData(holder, cloth);

        // Sets both the heart's selected state and the model flag from the cloth's own flag, so a
        // recycled holder never keeps the previous item's heart.
        changeFavouriteStatus(holder.ibClothFavourite, position, cloth.getIsFavourite());
    }

    @Override
    public int getItemCount()
    {
        return mClothes.size();
    }

    @Override
    public void onClick(View view, int position)
    {
        // Taps on a row that is on its way out arrive as NO_POSITION and are dropped.
        if (position != RecyclerView.NO_POSITION)
        {
            switch (view.getId())
            {
                case R.id.ibClothFavourite:
                    clothFavouriteAction(position, view);
                    break;
                default:
                    // Any view other than the favourite button opens the cloth, and the clicked
                    // view is searched for the image to pass along.
                    openCloth(mClothes.get(position), view);
                    break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        // The cast throws a ClassCastException if the adapter is set on a plain RecyclerView, so
        // it must only be used with RecyclerViewEmptySupport.
        mRecyclerView = (RecyclerViewEmptySupport) recyclerView;
    }

    protected void setClothData(final ClothHolder holder, final Cloth cloth)
    {
        // Clears the recycled view first, so the old item's picture does not linger while the new
        // image downloads or when the cloth has no images at all.
        holder.ivClothImage.setImageDrawable(null);
        holder.tvClothHangsCost.setText(String.valueOf(cloth.getHangsCost()));
        holder.tvClothName.setText(cloth.getName());

        if (cloth.getImages() != null && !cloth.getImages().isEmpty())
        {
            ClothImage clothImage = cloth.getImages().get(0);
            String imageUrl = clothImage.getThumbnailUrl("-thumbnail(250x250)");

            Utils.downloadImageIntoImageView(mActivity, imageUrl, holder.ivClothImage, false);
        }

        // Status 1 hides the not-available overlay; any other status shows it.
        if (cloth.getStatus() == 1)
        {
            holder.rlClothNotAvailable.setVisibility(View.GONE);
        }
        else
        {
            holder.rlClothNotAvailable.setVisibility(View.VISIBLE);
        }

        // Adapter position 1 gets 64 pixels of padding above and below, and every other position
        // gets 24.
        if (holder.getAdapterPosition() == 1)
        {
            holder.llClothInfo.setPadding(0, 64, 0, 64);
        }
        else
        {
            holder.llClothInfo.setPadding(0, 24, 0, 24);
        }

        // this cloth shows no hangers cost
        if (cloth.getId() == 292)
        {
            holder.llClothHangersContainer.setVisibility(View.GONE);
        }
        else
        {
            holder.llClothHangersContainer.setVisibility(View.VISIBLE);
        }
    }

    private void clothFavouriteAction(int position, View view)
    {
        // On the favourites screen a tap means removal behind a dialog; everywhere else it
        // toggles.
        if (mFragment != null && mFragment instanceof FavouritesFragment)
        {
            deleteFavourite(position, view);
        }
        else
        {
            setClothFavourite(position, view);
        }
    }

    private void deleteFavourite(final int position, final View view)
    {
        new MaterialDialog.Builder(mActivity)
                .content(R.string.delete_favourite_confirmation)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // Runs only on the positive button; choosing no or dismissing the dialog
                        // leaves the favourite as it is.
                        deleteClothFavourite(position, view);
                    }
                })
                .show();
    }

    private void openCloth(Cloth cloth, View holderView)
    {
        Intent clothIntent = new Intent(mActivity, ClothActivity.class);
        clothIntent.putExtra("KEY_CLOTH_EXTRA", cloth);

        ImageView ivClothImage = (ImageView) holderView.findViewById(R.id.ivClothImage);

        // The thumbnail is passed only once it has loaded, and the cast assumes the image view
        // holds a BitmapDrawable.
        if (ivClothImage.getDrawable() != null)
        {
            Bitmap clothImageBitmap = ((BitmapDrawable) ivClothImage.getDrawable()).getBitmap();
            clothIntent.putExtra("KEY_CLOTH_IMAGE_EXTRA", clothImageBitmap);
        }

        // Started from the activity, so the result for request code 105 arrives at the activity's
        // onActivityResult, not the fragment's.
        mActivity.startActivityForResult(clothIntent, 105);
    }

    private void setClothFavourite(final int clothPosition, final View view)
    {
        // Without a login the tap only opens LoginActivity, and the heart and model stay
        // unchanged.
        if (!mConfig.getIsLogged())
        {
            startLoginActivity();
        }
        else
        {
            if (view.isSelected())
            {
                deleteClothFavourite(clothPosition, view);
            }
            else
            {
                postClothFavourite(clothPosition, view);
            }

            // The heart and model show the new state before the server answers; a failed request
            // later inverts them again through favouriteError.
            changeFavouriteStatus(view, clothPosition, !view.isSelected());
        }
    }

    private void postClothFavourite(final int clothPosition, final View view)
    {
        // The snackbar is shown before the request is sent, so it appears even when the request
        // fails and the error snackbar follows it.
        displayFavouriteAddedSnackbar(mClothes.get(clothPosition));

        new RetrofitHelper().build().postClothFavourite(mConfig.getUserApiKey(), mClothes.get(clothPosition).getId(), new RetrofitResponse()
        {
            @Override
            public void onSuccess(Response response)
            {

            }

            @Override
            public void onFailure(String message, int responseCode)
            {
                favouriteError(view, clothPosition, mActivity.getString(R.string.favourite_added_error));
            }
        });
    }

    private void deleteClothFavourite(final int clothPosition, final View view)
    {
        final Cloth cloth = mClothes.get(clothPosition);
        displayFavouriteDeletedSnackbar(cloth);

        new RetrofitHelper().build().deleteClothFavourite(mConfig.getUserApiKey(), cloth.getId(), new RetrofitResponse()
        {
            @Override
            public void onSuccess(Response response)
            {
                // Rows are removed only on the favourites screen; elsewhere a successful delete
                // keeps the row, whose heart was already cleared by setClothFavourite.
                if (mFragment != null && mFragment instanceof FavouritesFragment)
                {
                    // The row is looked up again, as rows may have shifted before the answer
                    // arrived.
                    int position = mClothes.indexOf(cloth);
                    if (position != -1)
                    {
                        notifyItemRemoved(position);
                        mClothes.remove(position);
                    }

                    // When the last favourite goes, the list switches to its empty view;
                    // mRecyclerView must be set by then.
                    if (mClothes.size() == 0)
                    {
                        mRecyclerView.setEmptyViewVisibility();
                    }
                }
            }

            @Override
            public void onFailure(String message, int responseCode)
            {
                favouriteError(view, clothPosition, mActivity.getString(R.string.favourite_deleted_error));
            }
        });
    }

    private void favouriteError(View view, int clothPosition, String snackbarMessage)
    {
        // Inverts whatever the heart shows now, undoing the earlier flip, and writes the same
        // value to the model at clothPosition.
        changeFavouriteStatus(view, clothPosition, !view.isSelected());
        Utils.displaySnackbar(getParenView(), snackbarMessage);
    }

    private void changeFavouriteStatus(View view, int clothPosition, boolean isFavourite)
    {
        if (isFavourite)
        {
            view.setSelected(true);
        }
        else
        {
            view.setSelected(false);
        }

        // The model keeps the flag as well, so rebinding after scrolling shows the same heart.
        mClothes.get(clothPosition).setIsFavourite(isFavourite);
    }

    private void displayFavouriteDeletedSnackbar(Cloth cloth)
    {
        Utils.displaySnackbar(getParenView(), mActivity.getString(R.string.favourite_deleted, cloth.getName()));
    }

    private void displayFavouriteAddedSnackbar(Cloth cloth)
    {
        Utils.displaySnackbar(getParenView(), mActivity.getString(R.string.favourite_added, cloth.getName()));
    }

    private View inflateLayoutView(ViewGroup parentView, int layoutResource)
    {
        return LayoutInflater.from(parentView.getContext()).inflate(layoutResource, parentView, false);
    }

    public void loadClothes(List<Cloth> clothes)
    {
        // An empty batch shows the empty view only when attached; otherwise it falls through and
        // reports zero inserted rows.
        if (clothes.size() == 0 && mRecyclerView != null)
        {
            mRecyclerView.setEmptyViewVisibility();
        }
        else
        {
            // New items are appended after the current ones; for example, 10 items plus a batch of
            // 5 report an insert at 10 with count 5.
            int previousSize = getItemCount();
            mClothes.addAll(clothes);

            notifyItemRangeInserted(previousSize, clothes.size());
        }
    }

    public void deleteClothes()
    {
        // Reports every row removed, then empties the shared list.
        notifyItemRangeRemoved(0, mClothes.size());
        mClothes.clear();
    }

    public List<Cloth> getClothes()
    {
        return mClothes;
    }

    public StaggeredGridLayoutManager getLayoutManager()
    {
        return mLayoutManager;
    }

    public Cloth getFirstVisibleCloth()
    {
        // Only the first span's entry is read; NO_POSITION falls back to the first item, or to
        // null when the list is empty.
        int pos = mLayoutManager.findFirstVisibleItemPositions(new int[]{0, 0})[0];

        if (pos != RecyclerView.NO_POSITION)
        {
            return mClothes.get(pos);
        }
        else
        {
            if (mClothes.size() > 0)
            {
                return mClothes.get(0);
            }
            else
            {
                return null;
            }
        }
    }

    private View getParenView()
    {
        if (mFragment != null)
        {
            // Adapters built from a fragment post snackbars on the activity's view with id
            // myCoordinator.
            return mActivity.findViewById(R.id.myCoordinator);
        }
        else
        {
            // Access the Activity content
            return mActivity.findViewById(android.R.id.content);
        }
    }

    public void updateClothes(List<Cloth> clothes)
    {
        // Compares the two lists slot by slot up to the longer length. Differing ids replace the
        // slot, extra old items are removed and extra new ones are appended. For example, old ids
        // 1,2,3 and new ids 1,4 give bestSize 3: slot 0 matches, slot 1 becomes 4 and slot 2 is
        // removed.
        int bestSize = 0;

        if (mClothes.size() > clothes.size())
        {
            bestSize = mClothes.size();
        }
        else
        {
            bestSize = clothes.size();
        }

        for (int i = 0; i < bestSize; i++)
        {
            // both datasets contain the item
            if (i < mClothes.size() && i < clothes.size())
            {
                // items are not identical,
                if (mClothes.get(i).getId() != clothes.get(i).getId())
                {
                    notifyItemRemoved(i);
                    mClothes.set(i, clothes.get(i));
                    notifyItemInserted(i);
                }
            }
            else if (i < mClothes.size())
            {
                mClothes.remove(i);
                notifyItemRemoved(i);
                // Steps back so that the next pass looks at the same index again; once both lists
                // are the same size, the remaining passes match no branch.
                i--;
            }
            else if (i < clothes.size())
            {
                mClothes.add(clothes.get(i));
                notifyItemInserted(i);
            }
        }
    }

    public RecyclerViewEmptySupport getRecyclerView()
    {
        return mRecyclerView;
    }

    private void startLoginActivity()
    {
        Intent startLoginActivity = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(startLoginActivity);
    }
}
