/*
 * Loads images through the Volley ImageLoader held by ImageCacheManager, into an ImageView, a
 * NetworkImageView or a caller-supplied ImageListener. Each download first builds its request URL:
 * Common.getFullImgURL for sized images, or Common.getNormalImgURL for original size. viewPhotos
 * opens LookImgActivity with the normal-size URL of a tapped image, and getDiaplayImg rescales a
 * bitmap to a target width. One shared instance can be kept through getInstance, though the
 * constructor is also public.
 */
package com.garravio.brinotra.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garravio.brinotra.LookImgActivity;
import com.garravio.brinotra.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * 下载图片工具类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DownImage {

    private Context context;
    /**
     * Created by the first getInstance call with that call's context. Later calls return the same
     * object whatever context they pass.
     */
    private static DownImage downImage;

    public DownImage(Context context){
        this.context = context;
    }

    public static DownImage getInstance(Context context){
        if(downImage == null){
            downImage = new DownImage(context);
        }
        return downImage;
    }
    /**
     * 获取图片比例格式化的图片(缩放的图片)
     * @param bitmap
     * @param screenWidth
     * @param imgWidth
     * @param imgHight
     * @return
     */
    public Bitmap getDiaplayImg(Bitmap bitmap,int screenWidth,int imgWidth,int imgHight){
        // Both axes use the same factor, screenWidth/imgWidth, so the aspect ratio is kept. For
        // example, 1080 over a 540×300 image gives 2.0 and a 1080×600 result. imgWidth must be
        // non-zero.
        float scaleWidth=1;
        float scaleHight=1;
        double d = (double)screenWidth/(double)imgWidth;
        scaleWidth*=d;
        scaleHight*=d;
        Common.println("scaleWidth: "+scaleWidth);
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHight);
        // Bitmap.createBitmap throws IllegalArgumentException if the region (0, 0, imgWidth,
        // imgHight) runs outside the source bitmap.
        return Bitmap.createBitmap(bitmap, 0,0,imgWidth,imgHight, matrix, true);
    }

    /**
     * 图片点击事件
     * @param objUrl
     */
    public void viewPhotos(Object objUrl) {
        Common.println("objUrl:"+objUrl);
        if (objUrl != null) {
            String url = objUrl.toString();
            // Skips null, empty and the literal text "null", so no activity opens for those.
            if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                Intent intent = new Intent(context,
                        LookImgActivity.class);
                // The activity receives the normal-size URL under the key "url".
                intent.putExtra("url", Common.getNormalImgURL(url, context));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 单张图片下载
     * @param mImageView imgview
     * @param imgURL imgURL
     * @param type 图片显示类型
     * @param height 下载图片高度
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int width, int height, int type){
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, type);
        // Load errors are ignored, so the view keeps its current image. The null check is needed
        // because Volley's ImageLoader calls onResponse at once with a null bitmap when the image
        // isn't cached, then again once it loads.
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        };
        getImageLoader().get(fullImgURL, listener);
    }
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int width, int height, int type,int quality){
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, type);
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        };
        getImageLoader().get(fullImgURL, listener);
    }

    /**
     * 单张图片下载
     * @param mImageView
     * @param imgURL
     * @param width
     * @param height
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int width, int height){
        // The type is fixed at 1 for this overload.
        String fullImgURL = Common.getFullImgURL(imgURL, width, height,1);
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        };
        getImageLoader().get(fullImgURL, listener);
    }

    /**
     * 单张图片下载
     * @param imgURL
     * @param width
     * @param height
     * @param type
     * @param listener
     */
    public void singleDownloadImg(String imgURL, int width, int height, int type, ImageLoader.ImageListener listener){

        // The caller's listener must itself handle errors and the immediate null-bitmap response.
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, type);

        getImageLoader().get(fullImgURL, listener);
    }

    /**
     * 单张图片下载
     * @param imgURL
     * @param width
     * @param height
     * @param listener
     */
    public void singleDownloadImg(String imgURL, int width, int height,ImageLoader.ImageListener listener){
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, 1);
        getImageLoader().get(fullImgURL, listener);
    }

    /**
     * 原大小
     * @param imgURL
     * @param listener
     */
    public void singleDownloadImgFull(String imgURL,ImageLoader.ImageListener listener){
        // Requests the original-size image rather than a width and height variant.
        String fullImgURL = Common.getNormalImgURL(imgURL,context);
        getImageLoader().get(fullImgURL, listener);
    }

    public void singleDownloadImgFull(String imgURL,int quality,ImageLoader.ImageListener listener){
        // Same as above, with the quality passed through to getNormalImgURL.
        String fullImgURL = Common.getNormalImgURL(imgURL, context,quality);
        getImageLoader().get(fullImgURL, listener);
    }

    /**
     * 多张图片下载
     * @param imageLoader
     * @param mImageView
     * @param imgURL
     * @param width
     * @param height
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height,int quality){
        // Here the quality argument goes in the position the other overloads use for the display
        // type.
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, quality);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);//设置默认图片
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        // The placeholder and error images are set first, so they apply to this request, and the
        // head image shows while loading and after a failure.
        mImageView.setImageUrl(fullImgURL,imageLoader);
    }

    /**
     * 多张图片下载
     * @param imageLoader
     * @param mImageView
     * @param imgURL
     * @param width
     * @param height
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height){
        // The type is fixed at 1, with the same placeholder setup as the overload above.
        String fullImgURL = Common.getFullImgURL(imgURL, width, height, 1);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);//设置默认图片
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(fullImgURL,imageLoader);
    }


    /**
     * 获取ImageLoader
     * @return
     */
    public ImageLoader getImageLoader() {
        // Every download goes through this one loader from the ImageCacheManager singleton, so all
        // of them share its cache.
        return ImageCacheManager.getInstance().getImageLoader();
    }
    private RequestQueue getRequestQueue(){
        return Volley.newRequestQueue(context);
    }
}
