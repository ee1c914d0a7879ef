package com.mivorio.dev881393.app1023430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

	@Test
	public void launcherShowsOneLoadedThumbnailPerIndexFile() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Gallery214787 activity = Robolectric.buildActivity(Gallery214787.class, launch).setup().get();
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		String[] files = activity.getResources().getStringArray(R.array.Gallery214787_photo_index_files);

		assertEquals(files.length, recycler.getAdapter().getItemCount());
		assertEquals(files.length, recycler.getChildCount());
		for (int i = 0; i < files.length; i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			long deadline = System.currentTimeMillis() + 10000;
			while (thumbnail.getDrawable() == null && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(files[i], thumbnail.getDrawable());
		}
	}
}
