/*
 * Lists the images in the device's external MediaStore with a title and a size label, using the
 * grouping mode passed to the base adapter. onLoad reads the image table row by row into
 * ImageItems and hands each to the collector. onCreateViewHolder picks a title layout or an image
 * layout by view type, and onBindViewHolder fills image rows and loads their pictures with Glide.
 */
package app.history.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fileshare.app.list.BaseListAdapter;
import com.fileshare.app.list.base.ItemCollector;
import com.fileshare.app.list.base.ListViewHolder;

import com.shreeshreeapp.share2ufilesender.R;

public class ImageGalleryAdapter extends BaseListAdapter<ImageGalleryAdapter.ImageItem, ListViewHolder> {
	public ContentResolver resolver;

	public ImageGalleryAdapter(Context context) {
		super(context, GROUP_BY_BUCKET);
		resolver = context.getContentResolver();
		context.getResources().getDimension(R.dimen.space_list_grid);
	}

	@Override
	public boolean isGridEnabled() {
		return true;
	}

	@Override
	public void onLoad(ItemCollector<ImageItem> itemCollector) {
		// No projection, selection or sort order is given, so every column and row comes back in
		// the provider's default order; a null cursor means nothing is collected.
		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(Images.Media._ID);
				int titleIndex = cursor.getColumnIndex(Images.Media.TITLE);
				int nameIndex = cursor.getColumnIndex(Images.Media.DISPLAY_NAME);
				int bucketNameIndex = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
				int dateIndex = cursor.getColumnIndex(Images.Media.DATE_ADDED);
				int sizeIndex = cursor.getColumnIndex(Images.Media.SIZE);
				int typeIndex = cursor.getColumnIndex(Images.Media.MIME_TYPE);

				do
				{
					// DATE_ADDED is in seconds, so it is multiplied by 1000 to give milliseconds.
					// The item URI is the table URI, then "/", then the row id.
					ImageItem item = new ImageItem(
						cursor.getLong(idIndex),
						cursor.getString(titleIndex),
						cursor.getString(nameIndex),
						cursor.getString(bucketNameIndex),
						cursor.getString(typeIndex),
						cursor.getLong(dateIndex) * 1000L,
						cursor.getLong(sizeIndex),
						Uri.parse(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI +
									"/" +
										cursor.getInt(idIndex)));
					// The size label is formatted once while loading, so binding only copies the
					// string.
					item.sizeText = Formatter.formatFileSize(getContext(), item.size);
					itemCollector.collect(this, item);
				} while(cursor.moveToNext());
			}
			// Closed after the loop whether or not any row was read; an empty table skips the
			// loop.
			cursor.close();
		}
	}

	@Override
	public void onBindViewHolder(ListViewHolder holder, int position) {
		try {
			View view = holder.getView();
			ImageItem item = getItem(position);

			// tryBindTitle deals with title items itself; only when it returns false is the row
			// filled as an image.
			if(!holder.tryBindTitle(item)) {
				ViewGroup container = view.findViewById(R.id.container);
				ImageView image = view.findViewById(R.id.image);
				TextView text1 = view.findViewById(R.id.text);
				TextView text2 = view.findViewById(R.id.text2);

				text1.setText(item.title);
				text2.setText(item.sizeText);
				view.setSelected(item.isSelected());

				// The content URI is decoded at a 300-pixel override and center-cropped, so
				// full-size images are not kept for a small cell.
				Glide.with(getContext()).load(item.uri).override(300).centerCrop().into(image);
			}
		} catch (Exception e) {
			// A binding failure is only printed, leaving the row showing whatever it held before.
			e.printStackTrace();
		}
	}

	@Override
	public ListViewHolder onCreateViewHolder(ViewGroup parent, int listType) {
		// The title constructor passes VIEW_TYPE_TITLE to the base item, and it selects the header
		// layout.
		if(listType == VIEW_TYPE_TITLE) {
			return new ListViewHolder(getInflater().inflate(R.layout.layout_list_title, parent, false), R.id.layout_list_title_text);
		} else {
			// The image layout depends on whether the base adapter reports that a grid was
			// requested.
			return new ListViewHolder(getInflater().inflate(isGridLayoutRequested() ? R.layout.list_image_grid : R.layout.list_image, parent, false));
		}
	}

	@Override
	public ImageItem createTitleItem(String item) {
		return new ImageItem(item);
	}

	public static class ImageItem extends BaseListAdapter.BaseListItem {
		public String sizeText;

		public ImageItem(long id, String title, String subtitle, String subtitle2, String mimeType, long date, long size, Uri uri) {
			 super(id, title, subtitle, subtitle2, mimeType, date, size, uri);
		}

		/**
		 * Title items carry only the title and the title view type, which onCreateViewHolder uses
		 * to choose the header layout.
		 */
		public ImageItem(String title) {
			super(VIEW_TYPE_TITLE, title);
		}
	}
}
