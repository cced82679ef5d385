/*
 * Image picker. A background thread queries MediaStore for JPEG and PNG files, newest first, and
 * groups their paths by parent folder in a LinkedHashMap, so folders keep the order in which their
 * newest photo was met. Back on the main thread the folders are published and the first one is
 * shown in the grid, while the bottom bar opens a popup for switching folders. Tapping a photo
 * starts ClipImageActivity with its path, and a ClipImageEvent on EventBus closes this screen.
 */
package com.teltebex.lili.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks a photo from the device's storage, one folder at a time, and hands it to
 * ClipImageActivity under "filepath". Closes itself when the crop is done (ClipImageEvent), so
 * the screen that started it gets the event and is on top again.
 */
public class ImageSelectActivity extends Activity {

	private GridView gv_image;
	private TextView tv_dir;
	private PopupWindow mDirPopup;

	/** folders in the order of their newest photo */
	private final List<ImageFolder> mFolders = new ArrayList<ImageFolder>();
	/** photos of the folder shown, newest first */
	private List<String> mImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgsel_ac);
		gv_image = (GridView) findViewById(R.id.gv_image);
		tv_dir = (TextView) findViewById(R.id.tv_dir);
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv_image.setAdapter(mImageAdapter);
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImageSelectActivity.this, ClipImageActivity.class);
				intent.putExtra("filepath", mImages.get(position));
				startActivity(intent);
			}
		});
		tv_dir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the query finishes, or when no images exist, mFolders is empty and the
				// tap does nothing.
				if (!mFolders.isEmpty()) {
					showDirPopup();
				}
			}
		});
		// Registered before loading starts and unregistered in onDestroy, so a ClipImageEvent is
		// handled only while this activity exists.
		EventBus.getDefault().register(this);
		loadImages();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 裁剪完成，关闭选图
	public void onEventMainThread(ClipImageEvent clipImageEvent) {
		finish();
	}

	/**
	 * Reads the images from MediaStore off the main thread and groups them by folder; the folder of
	 * the newest photo is shown first.
	 */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Keyed by the folder's absolute path, so two folders with the same name stay
				// apart; ImageFolder keeps only the short name for display.
				final LinkedHashMap<String, ImageFolder> folders = new LinkedHashMap<String, ImageFolder>();
				// Sorted by modification time, newest first. Each folder is created when its first
				// row is met, so insertion order ranks folders by their newest photo.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Rows with a null path, or a path without a parent, are skipped.
						File parent = path == null ? null : new File(path).getParentFile();
						if (parent == null) {
							continue;
						}
						ImageFolder folder = folders.get(parent.getAbsolutePath());
						if (folder == null) {
							folder = new ImageFolder(parent.getName());
							folders.put(parent.getAbsolutePath(), folder);
						}
						folder.images.add(path);
					}
					cursor.close();
				}
				// The map is built off the main thread and handed over only here, so mFolders and
				// both adapters are changed on the UI thread alone.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFolders.addAll(folders.values());
						if (!mFolders.isEmpty()) {
							showFolder(mFolders.get(0));
						}
					}
				});
			}
		}).start();
	}

	private void showFolder(ImageFolder folder) {
		// The grid adapter reads mImages directly, so swapping the reference and notifying is
		// enough to show the new folder.
		mImages = folder.images;
		tv_dir.setText(folder.name);
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Folder list over the grid, just above the tv_dir bar at the bottom.
	 */
	private void showDirPopup() {
		// The popup is built on first use and then reused; the folder adapter is refreshed each
		// time it opens.
		if (mDirPopup == null) {
			View view = getLayoutInflater().inflate(R.layout.imgsel_list_dir, null);
			ListView id_list_dir = (ListView) view.findViewById(R.id.id_list_dir);
			id_list_dir.setAdapter(mDirAdapter);
			id_list_dir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					showFolder(mFolders.get(position));
					mDirPopup.dismiss();
				}
			});
			// Height is 70% of the screen, for example 1344 px on a display 1920 px tall. The last
			// argument makes the popup focusable so it receives the back key.
			mDirPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (getResources().getDisplayMetrics().heightPixels * 0.7f), true);
			// a background lets a touch outside or the back key close it
			mDirPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mDirPopup.setOutsideTouchable(true);
			mDirPopup.setAnimationStyle(R.style.imgsel_anim_popup_dir);
		}
		mDirAdapter.notifyDataSetChanged();
		// Anchored at the bottom-left of the window and lifted by the bar's height, so it sits
		// just above tv_dir.
		mDirPopup.showAtLocation(tv_dir, Gravity.BOTTOM | Gravity.LEFT, 0, tv_dir.getHeight());
	}

	private BaseAdapter mImageAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgsel_grid_item, parent, false);
			}
			ImageView iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
			ImageLoader.getInstance().displayImage("file://" + mImages.get(position), iv_item,
					ImageLoaderOption.UploadOptions);
			return convertView;
		}
	};

	private BaseAdapter mDirAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imgsel_list_dir_item, parent, false);
			}
			ImageFolder folder = mFolders.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
			TextView count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
			// The first path in each folder is its newest photo and serves as the cover. A folder
			// is created only when a path is about to be added, so it always has at least one.
			ImageLoader.getInstance().displayImage("file://" + folder.images.get(0), image,
					ImageLoaderOption.UploadOptions);
			name.setText(folder.name);
			count.setText(folder.images.size() + "张");
			return convertView;
		}
	};

	/**
	 * Display name plus the photo paths of one folder, in query order.
	 */
	private static class ImageFolder {
		final String name;
		final List<String> images = new ArrayList<String>();

		ImageFolder(String name) {
			this.name = name;
		}
	}
}
