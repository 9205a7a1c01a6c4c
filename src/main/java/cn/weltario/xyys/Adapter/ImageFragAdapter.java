/*
 * Supplies a pager with one ImageFragment for each URL in the list, and gives each page a caption
 * of its 1-based position over the total.
 */
package cn.weltario.xyys.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.weltario.xyys.Fragment.ImageFragment;

import java.util.List;

public class ImageFragAdapter extends FragmentPagerAdapter {
	/**
	 * This stays null when the one-argument constructor is used, so getItem and getCount need the
	 * list-taking constructor.
	 */
	private List<String> imageurls = null;

	public ImageFragAdapter(FragmentManager fm) {
		super(fm);
	}

	public ImageFragAdapter(FragmentManager fm, List<String> listimageurl) {
		super(fm);
		this.imageurls = listimageurl;
	}

	// 将每个页面现实的数据装载进去
	@Override
	public Fragment getItem(int position) {
		ImageFragment frat = new ImageFragment();
		frat._imageUrl = imageurls.get(position);
		// For example, position 2 of a five-URL list gives "3/5".
		frat._showText = String.valueOf(position + 1) + "/"
				+ String.valueOf(imageurls.size());
		return frat;
	}

	@Override
	public int getCount() {
		return this.imageurls.size();
	}

}
