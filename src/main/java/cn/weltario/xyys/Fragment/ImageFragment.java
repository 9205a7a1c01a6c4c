/*
 * Shows one downloaded image with a caption such as 1/8. onCreateView inflates the layout, sets
 * the caption, shows a progress bar and starts a thread that runs runnable_getimage. That runnable
 * opens _imageUrl and decodes the bitmap into pngBM. Results return through handler, which is
 * bound to the looper of the thread that builds the fragment. On success runnable_showimage sets
 * the image and hides the bar; on failure the bar is hidden and a toast is shown. Both public
 * fields must be set before the view is created, because they are read only there and in the
 * download.
 */
package cn.weltario.xyys.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.weltario.xyys.R;

import java.io.InputStream;
import java.net.URL;

public class ImageFragment extends Fragment{
	private View view;
	FragmentActivity mActivity;
	// 要显示的图片
	public String _imageUrl="";
	// 当前页面的显示的位置 如 1/8
	public String _showText="";
	
	/**
	 * The download thread writes this, and runnable_showimage reads it after the post. It is null
	 * when decodeStream cannot decode the data, which leaves the image view empty.
	 */
	private Bitmap pngBM;
	// 子线程
	 protected Thread thrmain;
	 // 与主线程通信的handler
	    protected Handler handler=new Handler();
	    /**
	     * 获取图片
	     */
	    //子线程
    	protected Runnable runnable_getimage = new Runnable() {
				@Override
				public void run() {
					try {						
						// Runs on the thread started in onCreateView, so the network read and
						// decode stay off the main thread. A failure is shown and the progress
						// bar hidden.
						try (InputStream in = new URL(_imageUrl).openStream()) {
							pngBM = BitmapFactory.decodeStream(in);
						}
						// 延迟100毫秒后加载图片
						handler.postDelayed(runnable_showimage, 100);
					}catch(final Exception ex){
						// View changes are posted to the handler rather than made here, because
						// this code runs on the download thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ProgressBar) view.findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
								ShowErrInfo("ImageFragment.getimage.error:"+ex.getMessage());
							}
						});
					}
				}
		};
		// 在主线程中显示图片
		protected Runnable runnable_showimage = new Runnable() {
				@Override
				public void run() {
					try{
						((ImageView) view.findViewById(R.id.imageView1)).setImageBitmap(pngBM);
						((ProgressBar) view.findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
					}catch(Exception ex){
					}
				}
		};
	//显示错误信息
			protected void ShowErrInfo(String strerrinfo){
				try{
					Toast.makeText(ImageFragment.this.getActivity(), strerrinfo, Toast.LENGTH_LONG).show();
				}catch(Exception ex){
					
				}
			}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_image, container, false);
		try{
			// The whole page is drawn at half opacity.
			view.setAlpha(0.5f);
			mActivity = this.getActivity();
			// 赋值
			((TextView)view.findViewById(R.id.textView1)).setText(this._showText);
			((ProgressBar)view.findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
			// 从网络上获取图片
			thrmain = new Thread(runnable_getimage);
			// The fragment is returned at once while the download runs, so the progress bar stays
			// visible until a handler callback hides it.
			thrmain.start();
		}catch(Exception ex){
			ShowErrInfo("ImageFragment.onCreateView.error1:"+ex.getMessage());
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onPause() {
        super.onPause();
	}

}
