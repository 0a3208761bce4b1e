/*
 * Manages a fixed row of four image slots for a cloth being uploaded or edited. Each slot holds a
 * ClothImage: empty slots show an add background, slots with a URL download their bitmap with Ion,
 * and slots holding a bitmap show it with a delete button. Tapping a slot records its position and
 * offers a choice of camera or gallery behind a permission request, with results sent to the
 * activity under codes 1001 and 1002. setClothImage and deleteImage keep filled images packed
 * toward the front; they and moveImage set the flag read by imagesChanged, while setClothImages
 * and deleteImages replace slots without setting it.
 */
package com.talvetor.hangapp.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.MainAppCompatActivity;
import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.holders.EditClothImageHolder;
import com.talvetor.hangapp.holders.MainHolder;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

public class EditClothImagesAdapter extends RecyclerView.Adapter<EditClothImageHolder>
        implements MainHolder.ClickListener
{
    private GridLayoutManager mLayoutManager;
    /**
     * Starts as four blank ClothImage objects that stand for empty slots, and the length stays
     * four because every replacement keeps it.
     */
    private ClothImage[] mClothImages;
    private MainAppCompatActivity mActivity;
    /**
     * Slot of the last tap, exposed through getSelectedPosition and not reset afterwards.
     */
    private int mSelectedPosition;
    /**
     * Set only by setClothImage, deleteImage and moveImage, and never cleared here.
     */
    private boolean mImagesChanged = false;

    public EditClothImagesAdapter(MainAppCompatActivity activity, GridLayoutManager layoutManager)
    {
        mActivity = activity;
        mLayoutManager = layoutManager;
        mClothImages = new ClothImage[]{new ClothImage(), new ClothImage(), new ClothImage(), new ClothImage()};
    }

    @Override
    public EditClothImageHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new EditClothImageHolder(inflateLayoutView(parent, getItemLayoutResId()), this);
    }

    @Override
    public void onBindViewHolder(final EditClothImageHolder holder, int position)
    {
        if (mActivity instanceof UploadClothActivity)
        {
            // The upload screen sizes each cell to a quarter of the grid's width less 10 pixels,
            // at the grid's full height; for example, a 1000-pixel grid gives 240-pixel cells.
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams((mLayoutManager.getWidth() / 4) - 10, mLayoutManager.getHeight()));
        }

        ClothImage clothImage = mClothImages[position];
        // Tells a late download which image the holder shows now.
        holder.itemView.setTag(clothImage);
        // isEmpty is checked first, then the URL, then the bitmap, so a slot with a URL goes
        // through the download on each bind, whatever bitmap it already holds.
        if (clothImage.isEmpty())
        {
            holder.ivDeleteClothImage.setVisibility(View.GONE);
            holder.rivEditClothImage.setBackground(ContextCompat.getDrawable(mActivity, getItemBackgroundResId()));
            holder.rivEditClothImage.setImageBitmap(null);
        }
        else if (clothImage.getImageUrl() != null)
        {
            // The spinner shows, and the image and delete button stay hidden, until the download
            // callback swaps them for this same image.
            holder.pbEditClothImage.setVisibility(View.VISIBLE);
            holder.rivEditClothImage.setVisibility(View.GONE);
            holder.ivDeleteClothImage.setVisibility(View.GONE);

            downloadImageBitmap(clothImage, holder);
        }
        else if (clothImage.getBitmap() != null)
        {
            holder.ivDeleteClothImage.setVisibility(View.VISIBLE);
            holder.rivEditClothImage.setBackground(null);
            holder.rivEditClothImage.setImageBitmap(clothImage.getBitmap());
        }
    }

    private int getItemLayoutResId()
    {
        if (mActivity instanceof UploadClothActivity)
        {
            return R.layout.item_upload_cloth_image;
        }
        else
        {
            return R.layout.item_edit_cloth_image;
        }
    }

    private int getItemBackgroundResId()
    {
        if (mActivity instanceof UploadClothActivity)
        {
            return R.drawable.background_upload_image;
        }
        else
        {
            return R.drawable.background_add_image;
        }
    }

    private void downloadImageBitmap(final ClothImage clothImage, final EditClothImageHolder holder)
    {
        Ion.with(mActivity)
                .load(clothImage.getImageUrl())
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>()
                {
                    @Override
                    public void onCompleted(Exception e, Bitmap result)
                    {
                        if (e != null)
                        {
                            e.printStackTrace();
                        }
                        else
                        {
                            // The holder may show another slot by now; the image downloaded is
                            // the one it was started for, wherever that slot has moved.
                            if (holder.itemView.getTag() == clothImage)
                            {
                                holder.pbEditClothImage.setVisibility(View.GONE);
                                holder.rivEditClothImage.setVisibility(View.VISIBLE);
                                holder.ivDeleteClothImage.setVisibility(View.VISIBLE);
                                holder.rivEditClothImage.setBackground(null);
                                holder.rivEditClothImage.setImageBitmap(result);
                            }

                            // The bitmap is stored on the ClothImage whether or not the holder
                            // still shows it, so the picture stays with its slot.
                            clothImage.setBitmap(result);

                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    clothImage.setBytesFile(mActivity);
                                }
                            }).run();
                        }
                    }
                });
    }

    @Override
    public int getItemCount()
    {
        return mClothImages.length;
    }

    public void setClothImages(ClothImage[] clothImages)
    {
        // Copies at most four entries; for example, two images fill slots 0 and 1 and leave slots
        // 2 and 3 as they were.
        for (int i = 0; i < clothImages.length && i < mClothImages.length; i++)
        {
            mClothImages[i] = clothImages[i];
        }

        // Does not set mImagesChanged, so images loaded this way do not count as changes.
        notifyItemRangeChanged(0, clothImages.length);
    }

    public void setClothImage(ClothImage clothImage, int position)
    {
        // Moves the new image to the first empty slot before the requested one. For example, with
        // slot 3 requested, slot 0 filled and slot 1 empty, i=1 sets position to 1, the loop bound
        // drops to 1, and the image lands in slot 1.
        for (int i = 0; i < position; i++)
        {
            if (mClothImages[i].isEmpty())
            {
                position = i;
            }
        }

        mClothImages[position] = clothImage;

        notifyItemChanged(position);

        mImagesChanged = true;
    }

    public void deleteImage(int position)
    {
        // Removing and inserting at the same index makes the cell animate out and back in as an
        // empty slot.
        notifyItemRemoved(position);
        mClothImages[position] = new ClothImage();
        notifyItemInserted(position);

        // Shifts later images down by swapping each empty slot with the filled one after it. For
        // example, A,B,C,empty with slot 0 deleted becomes empty,B,C,empty, then B,empty,C,empty,
        // then B,C,empty,empty.
        for (int i = position; i < mClothImages.length; i++)
        {
            if (mClothImages[i].isEmpty() && (i + 1) < getItemCount() && !(mClothImages[(i + 1)].isEmpty()))
            {
                moveImage(i + 1, i);
            }
        }

        mImagesChanged = true;
    }

    /**
     * Leaves mImagesChanged and mSelectedPosition as they are.
     */
    public void deleteImages()
    {
        // Replaces the array with four blank slots; the count stays four, so the slots are
        // reported as changed.
        mClothImages = new ClothImage[]{new ClothImage(), new ClothImage(), new ClothImage(), new ClothImage()};
        notifyItemRangeChanged(0, mClothImages.length);
    }

    public void moveImage(int fromPosition, int toPosition)
    {
        // This is a swap, not a shift: whatever was at toPosition ends up at fromPosition.
        ClothImage tmp = mClothImages[toPosition];
        mClothImages[toPosition] = mClothImages[fromPosition];
        mClothImages[fromPosition] = tmp;

        notifyItemMoved(fromPosition, toPosition);

        mImagesChanged = true;
    }

    private View inflateLayoutView(ViewGroup parentView, int layoutResource)
    {
        View view = LayoutInflater.from(parentView.getContext()).inflate(layoutResource, parentView, false);

        return view;
    }

    public GridLayoutManager getLayoutManager()
    {
        return mLayoutManager;
    }

    @Override
    public void onClick(View view, int position)
    {
        // A tap on a cell on its way out, such as a second tap on a delete, has no slot.
        if (position == RecyclerView.NO_POSITION)
        {
            return;
        }

        mSelectedPosition = position;

        switch (view.getId())
        {
            // Tapping the image opens the add dialog on empty and filled slots alike.
            case R.id.rivEditClothImage:
                addImageDialog();
                break;
            case R.id.ivDeleteClothImage:
                deleteImage(position);
                break;
            // Other views in the cell are ignored, though the tap has already updated
            // mSelectedPosition.
            default:
                break;
        }
    }

    private void addImageDialog()
    {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.add_image)
                .negativeText(R.string.cancel)
                .items(mActivity.getString(R.string.take_photo), mActivity.getString(R.string.take_from_gallery))
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
                    {
                        // Item 0 is the camera and item 1 the gallery, in the order given to
                        // items.
                        switch (position)
                        {
                            case 0:
                                checkCameraPermission();
                                break;
                            case 1:
                                checkStoragePermission();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    private void checkCameraPermission()
    {
        // The helper is stored on the activity's field, replacing any earlier helper, before
        // request is called.
        mActivity.mPermissionsHelper = new PermissionsHelper(mActivity, PermissionsHelper.CAMERA_PERMISSION);
        mActivity.mPermissionsHelper.request(new PermissionsHelper.PermissionCallback()
        {
            @Override
            public void onAction(boolean isGranted)
            {
                // A denial ends here with no message.
                if (isGranted)
                {
                    startCameraIntent();
                }
            }
        });
    }

    private void startCameraIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without an external cache directory no camera is started, and the tap does nothing.
        if (mActivity.getExternalCacheDir() != null)
        {
            // The camera is asked to write its picture to tmp.jpg in that directory, and the
            // result for 1001 arrives at the activity.
            Uri outputFileUri = Uri.fromFile(new File(mActivity.getExternalCacheDir().getPath(), "tmp.jpg"));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            mActivity.startActivityForResult(takePictureIntent, 1001);
        }
    }

    private void checkStoragePermission()
    {
        mActivity.mPermissionsHelper = new PermissionsHelper(mActivity, PermissionsHelper.STORAGE_PERMISSION);
        mActivity.mPermissionsHelper.request(new PermissionsHelper.PermissionCallback()
        {
            @Override
            public void onAction(boolean isGranted)
            {
                if (isGranted)
                {
                    startGalleryIntent();
                }
            }
        });
    }

    private void startGalleryIntent()
    {
        Intent intent = new Intent();

        // Only JPEG images are offered, through a chooser, and the pick comes back to the activity
        // under 1002.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_PICK);
        mActivity.startActivityForResult(Intent.createChooser(intent, mActivity.getResources().getString(R.string.select_picture)), 1002);
    }

    public int getSelectedPosition()
    {
        return mSelectedPosition;
    }

    public ClothImage[] getClothImages()
    {
        // Returns the adapter's own array, so changes made by the caller alter the slots directly.
        return mClothImages;
    }

    public boolean imagesChanged()
    {
        return mImagesChanged;
    }
}
