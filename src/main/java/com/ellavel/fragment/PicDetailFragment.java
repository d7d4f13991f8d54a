package com.ellavel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.Urls;
import com.ellavel.dnb.R;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.PicInfoActivity;
import com.ellavel.zoom.GestureImageView;

/**
 * This fragment will populate the children of the ViewPager from {@link PicInfoActivity}.
 */
@SuppressLint("ValidFragment")
public class PicDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "resId";
    private String mImageNum;
    private GestureImageView mImageView;
    private ImageWorker mImageWorker;
    private ImageDetailViewPager mPager;
    private PicInfoActivity mActivity;

    /**
     * Factory method to generate a new instance of the fragment given an image number.
     *
     * @param number The image number to load
     * @return A new instance of PicDetailFragment with number extras
     */
    @SuppressLint("ValidFragment")
	public static PicDetailFragment newInstance(String number,ImageDetailViewPager pager,PicInfoActivity activity) {
        final PicDetailFragment f = new PicDetailFragment(pager,activity);

        final Bundle args = new Bundle();
        // Only the image number goes into the arguments, so only the number survives recreation.
        args.putString(IMAGE_DATA_EXTRA, number);
        f.setArguments(args);

        return f;
    }

    
    
    public PicDetailFragment() {
    }

    public PicDetailFragment(ImageDetailViewPager pager,PicInfoActivity activity) {
    	this.mPager = pager;
    	this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the image number from the arguments
        mImageNum = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
        mImageView = (GestureImageView) v.findViewById(R.id.imageView);
        mImageView.setViewPager(mPager);
        mImageView.setOnPageChangeCallback(mActivity);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The image loads only when the host is a PicInfoActivity, using that activity's static
        // worker. The URL is Urls.main with the number appended.
        if (PicInfoActivity.class.isInstance(getActivity())) {
        	mImageWorker = PicInfoActivity.mImageWorker;
        	System.out.println(Urls.main + mImageNum);
            mImageWorker.loadImage(Urls.main + mImageNum, mImageView);
        }
       // Tap handling is added only when the activity implements OnClickListener and an action bar
       // is available.
       if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
          mImageView.setOnClickListener((View.OnClickListener) getActivity());
      }
       
    }

    
    
    /**
     * Cancels the image load (if it hasn't started yet), clears the ImageView's drawable
     * and drops the reference to the ImageView.
     */
    public void cancelWork() {
        // Must be called after onCreateView, since mImageView is used directly. Afterwards
        // mImageView is null.
        ImageWorker.cancelWork(mImageView);
        mImageView.setImageDrawable(null);
        mImageView=null;
    }
}
