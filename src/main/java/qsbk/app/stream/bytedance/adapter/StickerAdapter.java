/*
 * Lists stickers with an icon and a title, downloading a sticker's zip on its first tap and
 * selecting the sticker once its files exist. Each row's state lives in its views. The download
 * icon shows when the sticker's path is missing, no download is in flight and a resource exists,
 * while the progress bar's tag marks a running download. Tapping a row whose download icon is
 * visible starts a DownloadHelper, whose callbacks either unzip the archive or reset the row.
 * Tapping a ready row informs the listener and moves the selection through
 * SelectAdapter.setSelect.
 */
package qsbk.app.stream.bytedance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.stream.R;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;

import model.StickerItemData;
import app.common.CachePaths;
import app.common.DownloadHelper;
import app.common.DownloadRequest;
import app.common.FileUtils;
import app.common.Logger;
import app.common.ZipUtils;

public class StickerAdapter extends SelectAdapter<StickerAdapter.StickerViewHolder> {
    private final List<StickerItemData> mStickerList;
    private final StickerItemClickListener mListener;

    private ByteDanceRenderPresenter.AvailableChecker mCheckAvailableCallback;

    public StickerAdapter(List<StickerItemData> stickerList, StickerItemClickListener listener) {
        this.mStickerList = stickerList;
        this.mListener = listener;
        // -1 means no row is selected until setSelectItem or a click sets one.
        this.mSelect = -1;
    }

    @Override
    public int getItemCount() {
        return mStickerList.size();
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker callback) {
        mCheckAvailableCallback = callback;
    }

    /**
     * Selects the first sticker whose path equals the given one, or row 0 when none matches. The
     * path must not be null, since equals is called on it.
     */
    public void setSelectItem(String path) {
        for (int i = 0; i < mStickerList.size(); i++) {
            String stickerPath = mStickerList.get(i).getPath();
            if (path.equals(stickerPath)) {
                setSelect(i);
                return;
            }
        }
        setSelect(0);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder viewHolder, int position) {
        StickerItemData item = mStickerList.get(position);
        viewHolder.iv.setImageURI(item.getIcon());
        viewHolder.tv.setText(item.getTitle());

        // The visibility rules below share two checks: fileExist means the sticker is ready, and a
        // non-null progress bar tag means onDownloadStart has fired for this holder.
        boolean fileExist = FileUtils.isFileExist(item.getPath());
        viewHolder.downloadImg.setVisibility(
                !fileExist && viewHolder.progressBar.getTag() == null && item.getResource() != null ?
                        View.VISIBLE : View.GONE);

        // The progress bar shows in the same case as the icon, except that a download is in
        // flight, so at most one of the two is visible.
        viewHolder.progressBar.setVisibility(
                !fileExist && viewHolder.progressBar.getTag() != null && item.getResource() != null ?
                        View.VISIBLE : View.GONE);

        viewHolder.ll.setSelected(mSelect == position);
        viewHolder.ll.setOnClickListener(v -> {
            if (mSelect == position) {
                return;
            }
            // 256 is the id checked for sticker availability
            if (mCheckAvailableCallback != null && !mCheckAvailableCallback.checkAvailable(256)) {
                return;
            }
            if (viewHolder.downloadImg.getVisibility() == View.VISIBLE) {
                // Clears any earlier unpacked files and any partial zip, so the fresh download
                // starts from nothing. The zip goes to the temp cache path named by the sticker's
                // md5.
                FileUtils.deleteFileIfExist(item.getDownloadPath());
                String zipPath = CachePaths.getDownloadTempPath() + item.md5;
                FileUtils.deleteFileIfExist(zipPath);
                // Showing the bar and hiding the icon at once blocks both click branches until the
                // download ends, because the first branch needs the icon visible and the second
                // needs the bar gone.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.downloadImg.setVisibility(View.GONE);
                // One helper per download: a helper reports all its tasks to its single
                // listener, so each row's download keeps the listener of that row.
                DownloadHelper downloader = new DownloadHelper();
                downloader.setDownLoadListener(new DownloadHelper.DownloadListener() {
                    // Returns the row to its downloadable state, with the bar hidden, the tag
                    // cleared and the icon shown, so later binds and taps treat the sticker as not
                    // downloaded.
                    private void onDownloadReset() {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.progressBar.setTag(null);
                        viewHolder.downloadImg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDownloadCanceled(Object tag) {
                        Logger.e("StickerRVAdapter", "onDownloadCanceled " + tag);
                        onDownloadReset();
                    }

                    @Override
                    public void onDownloadError(Object tag, Throwable throwable) {
                        Logger.e("StickerRVAdapter", "onDownLoadError " + tag, throwable);
                        onDownloadReset();
                    }

                    @Override
                    public void onDownloadProgress(Object tag, int progress) {
                        Logger.d("StickerRVAdapter", "onDownloadProgress " + tag + " " + progress);
                    }

                    @Override
                    public void onDownloadStart(Object tag) {
                        Logger.d("StickerRVAdapter", "onDownloadStart " + tag);
                        // Later binds read this tag to keep the bar visible if the holder is
                        // rebound while the download runs.
                        viewHolder.progressBar.setTag(tag);
                    }

                    @Override
                    public void onDownloadSuccess(Object tag) {
                        Logger.e("StickerRVAdapter", "onDownLoadSuccess " + tag);
                        try {
                            // Unpacks into the sticker's download path. The callback deletes the
                            // zip and hides both the bar and the icon, which leaves the row ready
                            // for selection. If unZipFile throws, the row is reset so the download
                            // can be retried.
                            ZipUtils.unZipFile(zipPath, item.getDownloadPath(), () -> {
                                Logger.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                FileUtils.deleteFileIfExist(zipPath);
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.progressBar.setTag(null);
                                viewHolder.downloadImg.setVisibility(View.GONE);
                            });
                        } catch (Throwable throwable) {
                            Logger.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, throwable);
                            onDownloadReset();
                        }
                    }
                });
                // The request carries the resource, the title and the zip path that
                // onDownloadSuccess later unpacks.
                downloader.download(new DownloadRequest(item.getResource(), item.getTitle(), zipPath));
            } else if (viewHolder.progressBar.getVisibility() == View.GONE &&
                    (mSelect != position || position == 0)) {
                mListener.onItemClick(item);
                setSelect(position);
            }
        });
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false));
    }

    /**
     * Holds the views of one sticker row, looked up once by id from item_sticker.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll;
        public SimpleDraweeView iv;
        public TextView tv;
        public ProgressBar progressBar;
        public ImageView downloadImg;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ll = itemView.findViewById(R.id.ll_item_sticker);
            this.iv = itemView.findViewById(R.id.iv_item_sticker);
            this.tv = itemView.findViewById(R.id.tv_item_sticker);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.downloadImg = itemView.findViewById(R.id.ic_download);
        }
    }

    public interface StickerItemClickListener {
        void onItemClick(StickerItemData item);
    }
}
