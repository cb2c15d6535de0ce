/*
 * Displays one carousel wallpaper per pager page. The factory stores the Wall in the fragment
 * arguments, onCreateView reads it back and asks Glide for the large image scaled to the screen
 * size, and the shared target shows a spinner until the bitmap is placed in the image view.
 */
package mobi.qualeren.hellolockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import mobi.qualeren.hellolockscreen.wallz.Wall;
import mobi.qualeren.hilocker.R;

public class CarouselPagerFragment extends Fragment
{

    public static CarouselPagerFragment newInstance(Wall wall)
    {
        CarouselPagerFragment fragment = new CarouselPagerFragment();
        Bundle args = new Bundle();
        // Keeping the wall in the arguments lets the fragment restore it when the system recreates
        // it without calling this factory.
        args.putParcelable("arg_wall", wall);
        fragment.setArguments(args);
        return fragment;
    }

    private Wall wall;
    private ImageView imageView;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null)
        {
            wall = args.getParcelable("arg_wall");
        }
        View rootView = inflater.inflate(R.layout.carousel_pager_fragment, null);
        imageView = (ImageView) rootView.findViewById(R.id.ivWall);
        loadingView = rootView.findViewById(R.id.loading);

        // If the arguments were missing, wall is still null here; the size override matches the
        // screen so the decoded bitmap is not larger than needed.
        Glide.with(this).load(wall.getLargeUrl()).asBitmap().override(HelloLockscreenApplication.screenWidth, HelloLockscreenApplication.screenHeight).dontAnimate().into(target);
        return rootView;
    }

    /**
     * Created with the fragment, but it only touches the views, which are assigned in onCreateView
     * before the load starts.
     */
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>()
    {

        @Override
        public void onLoadStarted(Drawable placeholder)
        {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation)
        {
            loadingView.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }
    };
}
