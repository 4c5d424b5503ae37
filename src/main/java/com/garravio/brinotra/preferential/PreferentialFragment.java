/*
 * Shows a paged list of promotions fetched from a web endpoint, with a category popup, a sort
 * popup, a favourites toggle, pull-to-refresh and load-more on scroll. onActivityCreated builds
 * the views, requests the category list, and then loads page one: directly in search mode,
 * otherwise after an optional location fix. Both requests post to the handler with a request code,
 * and the reply comes back in getResult under that code. Filter choices live as tags on
 * preferentialText, sequenceText and collection, and getDiscountList reads them into request
 * parameters. The page counter pi and the isLoading and isNoData flags tie the scroll listener to
 * the responses.
 */
package com.garravio.brinotra.preferential;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerFragment;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.POPAdapter;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.garvotro.lib.bean.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠
 */
@SuppressLint("ValidFragment")
public class PreferentialFragment extends HandlerFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    private Activity mActivity;
    private View view;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private PreferentialAdapterV2 mDiscountAdapter;
    private List<JSONObject> mDiscountList;
    /**
     * Request codes passed to WebAPI.postData and matched against msg.what in getResult.
     */
    public final int GET_DISCOUNTLIST = 0x1, GET_CATEGORY = 0x2;
    private View loading;
    public TextView searchText;
    private ImageView voice;
    private POPAdapter mPopAdapter;
    public LinearLayout pop;
    private ListView popListView;
    private JSONArray preferentJsonArray;

    public LinearLayout back;
    private ImageView leftImg;
    public LinearLayout filterLin;
    public TextView preferentialText;
    public TextView sequenceText;
    public LinearLayout preferentialLin;
    public LinearLayout sequenceLin;
    private FrameLayout fra;
    private ImageView triangle;
    /**
     * These two flags are true while the matching popup is closed and false while it is open, so
     * checkPopLayer reports an open popup when either is false.
     */
    private boolean isPreferential = true;
    private boolean isSequence = true;
    public LinearLayout collectionLin;
    private ImageView collection;
    private LinearLayout search_right;
    private View inc;
    /**
     * Set when a page comes back empty; it stops onScrollStateChanged from requesting further
     * pages until a non-empty page clears it.
     */
    private boolean isNoData = false;
    private TextView star_no_data_text;
    private boolean isSearch = false;
    private String searchStr;
    /**
     * True only between a pull gesture and its response, so the full-screen loading view is
     * skipped and getResult can end the pull animation.
     */
    private boolean downRefresh = false;
    private boolean isLoading = false;
    public TextView starAll;
    private LoadingDialog dialog;
    /**
     * Location parameters sent with every list request; they stay 0 and im 0 with cf empty unless
     * location() gets a valid fix.
     */
    private double x = 0, y = 0;
    private int im = 0;//im 是否室内0：否 1：是
    private String cf = "";
    /**
     * pi is the 1-based page number and ps the page size; each filter change resets pi to 1.
     */
    private int pi = 1, ps = 10;
    /**
     * Position of the last visible list row, kept by onScroll and compared with the footer
     * position in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private int datasize = 0;
    private View listviewFooter;
    private LoadingView mLoadingView;
    public Callback callback;

    /**
     * Stores the host callback that the back button uses outside search mode and the back-arrow
     * app types.
     */
    public PreferentialFragment(Callback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Leaves callback null, so in normal mode the back button then does nothing.
     */
    public PreferentialFragment() {
        super();
    }

    /**
     * The order matters: views must exist before listeners are attached, and the adapter and its
     * list must exist before any list request can reply into them. isSearch(...) has to be called
     * before this runs, because the branch below reads isSearch and searchStr.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        setOnClickListener();
        setOnItemClickListener();
        setDiscountAdapter();
        getPreferentInfo();
        Common.println("isSearch::::::::::::::::::" + isSearch);
        if (isSearch == true) {
            filterLin.setVisibility(View.GONE);
            searchText.setText(searchStr);
            pi = 1;
            getDiscountList();
            leftImg.setImageResource(R.drawable.title_back_style);
        } else {
            leftImg.setImageResource(R.drawable.ic_home);
            // For these app types the left icon is a back arrow, matching the back handler, which
            // finishes the activity for the same types.
            if (TjdycUtil.isTjdycByAppType(mActivity)||CydycUtil.isCydycByAppType(mActivity) || GgsjcUtil.isGgsjcByAppType(mActivity)) {
                leftImg.setImageResource(R.drawable.title_back_style);
            }
            location();
        }
    }

    /**
     * Keeps the activity and the inflated root, and setupViews later looks up every widget through
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.promotion_fragment, container, false);
        return view;
    }

    public void setupViews() {
    	
    	// The footer holds the load-more spinner, shown while a further page is loading; its
    	// end-of-data row is hidden for good.
    	listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
    	//去掉没有更多数据
    	listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
    	loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
    	
        triangle = (ImageView) view.findViewById(R.id.triangle);
        fra = (FrameLayout) view.findViewById(R.id.fra);
        inc = view.findViewById(R.id.inc);
        star_no_data_text = (TextView) view.findViewById(R.id.star_no_data_text);
        pop = (LinearLayout) view.findViewById(R.id.pop);
        back = (LinearLayout) view.findViewById(R.id.new_back);
        leftImg = (ImageView) view.findViewById(R.id.left_img);
        search_right = (LinearLayout) view.findViewById(R.id.search_right);
        search_right.setVisibility(View.GONE);
		view.findViewById(R.id.red_line).setVisibility(View.GONE);

        filterLin = (LinearLayout) view.findViewById(R.id.filter_lin);
        preferentialLin = (LinearLayout) view.findViewById(R.id.preferential_lin);
        sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
        collectionLin = (LinearLayout) view.findViewById(R.id.collection_lin);
        preferentialText = (TextView) view.findViewById(R.id.preferential_txt);
        sequenceText = (TextView) view.findViewById(R.id.sequence_txt);
        starAll = (TextView) view.findViewById(R.id.star_all);
        popListView = (ListView) view.findViewById(R.id.pop_list);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        searchText = (TextView) view.findViewById(R.id.new_text);
        searchText.setHint("输入商户名称、优惠信息搜索");

        voice = (ImageView) view.findViewById(R.id.new_voice);
        collection = (ImageView) view.findViewById(R.id.collection);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // Retry button on the loading page; it repeats the request for the current pi with the
        // current filters.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				getDiscountList();
			}
		});
        
        // Added with isSelectable false so the footer cannot be clicked. It sits one position past
        // the last adapter item, which is what onScrollStateChanged checks for.
        mListView.addFooterView(listviewFooter, null, false);
    }

    /**
     * Must be called before onActivityCreated. In search mode the filter bar is hidden, location
     * is skipped, and searchStr is sent as "sn".
     */
    public void isSearch(boolean isSearch, String searchStr) {
        this.isSearch = isSearch;
        this.searchStr = searchStr;
    }

    private void setOnClickListener() {
        preferentialLin.setOnClickListener(this);
        sequenceLin.setOnClickListener(this);
        collectionLin.setOnClickListener(this);
        searchText.setOnClickListener(this);
        voice.setOnClickListener(this);
        back.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        pop.setOnClickListener(this);
        starAll.setOnClickListener(this);
        // A null listener still marks the view clickable, so taps on the no-data overlay are
        // consumed and don't reach the list beneath it.
        inc.setOnClickListener(null);
    }

    /**
     * The adapter shares mDiscountList, so getResult changes the list in place and then calls
     * notifyDataSetChanged.
     */
    private void setDiscountAdapter() {
        mDiscountList = new ArrayList<JSONObject>();
        mDiscountAdapter = new PreferentialAdapterV2(mActivity, mDiscountList);
        mListView.setAdapter(mDiscountAdapter);
    }

    /**
     * A choice in either popup closes it, marks both popups closed, turns both arrows down, stores
     * the chosen cid as a tag and reloads from page one.
     */
    private void setOnItemClickListener() {
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// While the last page was empty, the favourites filter is switched off and its
            	// overlay hidden before the new query runs.
            	if (isNoData == true) {
                    collection.setImageResource(R.drawable.ic_red_star_default);
                    collection.setTag("0");
                    inc.setVisibility(View.GONE);
				}
            	pop.setVisibility(View.GONE);
            	triangle.setVisibility(View.GONE);
                isSequence = true;
                isPreferential = true;
                Drawable drawable = getResources().getDrawable(R.drawable.red_bottom_style);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                preferentialText.setCompoundDrawables(null, null, drawable, null);
                sequenceText.setCompoundDrawables(null, null, drawable, null);
                
                TextView text = (TextView) view.findViewById(R.id.text);
                // The row's text view tag tells which popup the row belongs to: 0 writes the
                // category, 1 writes the sort order.
                int tag = Integer.parseInt(text.getTag().toString());
                JSONObject jsonObject = (JSONObject) mPopAdapter.getItem(position);
                try {
                    String cid = jsonObject.getString("cid");
                    String val = jsonObject.getString("val");
                    if (tag == 0) {
                    	preferentialText.setText(val);
                        preferentialText.setTag(cid);
                    } else if (tag == 1) {
                    	sequenceText.setText(val);
                        sequenceText.setTag(cid);
                    }

                    setFilterInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every filter change goes through here, so paging always restarts at page one with the popup
     * dismissed.
     */
    private void setFilterInfo() {
        pop.setVisibility(View.GONE);
        triangle.setVisibility(View.GONE);
        pi = 1;
        getDiscountList();
    }

    /**
     * increment 1 means the popup is open: an up arrow, and the triangle placed under this text.
     * Any other value gives a down arrow and hides the triangle.
     */
    private void setViewDrawableRight(TextView text, int increment) {
    	Drawable drawable;
    	if (increment == 1) {
            drawable = getResources().getDrawable(R.drawable.red_top_style);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.red_bottom_style);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable, null);
        }
    	
    	setViewCoordinate(text, increment);
    }
    
    /**
     * Centres the triangle under the tapped label through its left margin.
     */
    private void setViewCoordinate(TextView text, int increment) {
    	if (increment == 1) {
    		triangle.setVisibility(View.VISIBLE);
    		int[] location = new int[2];
    		text.getLocationInWindow(location);
    		
    		int[] loca = new int[2];
    		fra.getLocationInWindow(loca);
    		// For example, a label at window x 200 and 120 wide with a 20-wide triangle gives 200
    		// + (60 - 10) = 250.
    		int x = location[0] + (text.getWidth() / 2 - triangle.getWidth() / 2);
    		int y = fra.getTop() - triangle.getHeight();
    		int left = x;
    		int top = y - y;
    		int right = left + Common.getWidth(mActivity);
    		int bottom = y - y;
    		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) triangle.getLayoutParams();
    		lp.width = triangle.getWidth();
    		lp.height = triangle.getHeight();
    		lp.setMargins(left, top, right, bottom);
    		triangle.setLayoutParams(lp);
    		Common.println("left:" + left + ":top:" + top + ":right:" + right + ":bottom:" + bottom + ":x:" + x + ":y:" + y + ":width:" + Common.getWidth(mActivity) + ":height:" + Common.getHeight(mActivity) + ":::::::" + lp.width + "::" + triangle.getWidth());
		} else {
			triangle.setVisibility(View.INVISIBLE);
		}
    }

    private void setPOPAdapter(int tag) {
        // The popup backdrop is drawn at alpha 80 out of 255, so the list shows dimly through it.
        pop.getBackground().setAlpha(80);
        // Tag 0 fills the popup with server categories and tag 1 with the fixed sort options. Any
        // other tag keeps the previous adapter.
        if (tag == 0) {
            mPopAdapter = new POPAdapter(mActivity, preferentJsonArray, tag);
        } else if (tag == 1) {
            mPopAdapter = new POPAdapter(mActivity, getSequenceData(), tag);
        }
        popListView.setAdapter(mPopAdapter);
    }
    
    /**
     * Five fixed sort options with cid 1 to 5; the chosen cid is sent as the "o" parameter.
     */
    private JSONArray getSequenceData() {
    	JSONArray jsonArray = new JSONArray();
    	try {
    		for (int i = 1; i < 6; i++) {
    			JSONObject jsonObject = new JSONObject();
    			if (i == 1) {
    				jsonObject.put("val", "默认排序");
    				jsonObject.put("cid", 1);
    			} else if (i == 2) {
    				jsonObject.put("val", "名称a~z排序");
    				jsonObject.put("cid", 2);
    			} else if (i == 3) {
    				jsonObject.put("val", "名称z~a排序");
    				jsonObject.put("cid", 3);
    			} else if (i == 4) {
    				jsonObject.put("val", "受欢迎的商户优先显示");
    				jsonObject.put("cid", 4);
    			} else if (i == 5) {
    				jsonObject.put("val", "评价较高的商户优先显示");
    				jsonObject.put("cid", 5);
    			}
    			jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonArray;
    }

    /**
     * Returns true when either popup is open.
     */
    public boolean checkPopLayer() {
        boolean flag = false;
        if (isPreferential==true && isSequence==true) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Closes whichever popup is open and restores its down arrow, leaving closed ones as they are.
     */
    public void chosePopLayer() {
        if (isPreferential==false) {
        	setViewDrawableRight(preferentialText, -1);
            pop.setVisibility(View.GONE);
            isPreferential = true;
            triangle.setVisibility(View.INVISIBLE);
        }
        if (isSequence==false) {
        	setViewDrawableRight(sequenceText, -1);
            pop.setVisibility(View.GONE);
            isSequence = true;
            triangle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    	// Opening one popup first marks the other closed and resets its arrow, so only one is open
    	// at a time.
    	if (v.getId() == R.id.preferential_lin) {
    		isSequence = true;
    		setViewDrawableRight(sequenceText, -1);
    		// The category popup cannot open until getResult has stored the category array; until
    		// then only a toast is shown.
    		if (preferentJsonArray == null) {
    			Toast.makeText(mActivity, "数据还未加载完毕", Toast.LENGTH_LONG).show();
			} else {
				if (isPreferential) {
					pop.setVisibility(View.VISIBLE);
					setViewDrawableRight(preferentialText, 1);
					setPOPAdapter(0);
					isPreferential = false;
				} else {
					setViewDrawableRight(preferentialText, -1);
					pop.setVisibility(View.GONE);
					isPreferential = true;
					triangle.setVisibility(View.INVISIBLE);
				}
			}
    	} else if (v.getId() == R.id.sequence_lin) {
    		isPreferential = true;
            setViewDrawableRight(preferentialText, -1);
            if (isSequence) {
            	pop.setVisibility(View.VISIBLE);
				setViewDrawableRight(sequenceText, 1);
	            setPOPAdapter(1);
				isSequence = false;
			} else {
				setViewDrawableRight(sequenceText, -1);
				pop.setVisibility(View.GONE);
				isSequence = true;
				triangle.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.new_text) {
			Intent intent = new Intent(mActivity, SearchActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("keywords", searchStr);
            intent.putExtra("hint", "输入商户名称、优惠信息搜索");
            startActivity(intent);
            if (isSearch) {
				mActivity.finish();
			}
		} else if (v.getId() == R.id.new_voice) {
			Intent intent = new Intent(mActivity, SearchActivity.class);
            intent.putExtra("type", 5);
            intent.putExtra("keywords", searchStr);
            intent.putExtra("speak", "open");
            intent.putExtra("hint", "输入商户名称、优惠信息搜索");
            startActivity(intent);
            if (isSearch) {
				mActivity.finish();
			}
		} else if (v.getId() == R.id.collection_lin) {
			// Acts only for a logged-in user once the collection view has a tag. The tag flips
			// between "0" and "1" and is sent as "gf".
			if (UserUtil.isLogin(mActivity) && collection.getTag() != null) {
	    		if (collection.getTag().toString().equals("0")) {
	    			collection.setImageResource(R.drawable.ic_red_star_pressed);
	    			collection.setTag("1");
				} else {
					collection.setImageResource(R.drawable.ic_red_star_default);
					collection.setTag("0");
					inc.setVisibility(View.GONE);
				}
	    		setFilterInfo();
	    	}
		} else if (v.getId() == R.id.new_back) {
			// Search mode and the listed app types close the activity; otherwise the host is asked
			// to switch through the callback, if there is one.
			if (isSearch || TjdycUtil.isTjdycByAppType(mActivity) || CydycUtil.isCydycByAppType(mActivity) || GgsjcUtil.isGgsjcByAppType(mActivity)) {
				mActivity.finish();
			} else if (callback != null) {
				callback.startFragment();
			}
		} else if (v.getId() == R.id.pop) {
        	pop.setVisibility(View.GONE);
        	triangle.setVisibility(View.GONE);
            isPreferential = true;
            isSequence = true;
            setViewDrawableRight(sequenceText, -1);
            setViewDrawableRight(preferentialText, -1);
        } else if (v.getId() == R.id.star_all) {
        	inc.setVisibility(View.GONE);
            collection.setImageResource(R.drawable.ic_red_star_default);
            collection.setTag("0");
        	setFilterInfo();		
        }
    }

    /**
     * Closes an open popup and returns true; returns false when nothing was open. Both pop and
     * triangle must be visible for it to act.
     */
    public boolean ViewGone() {
        boolean flag = false;
        if (pop.getVisibility() == View.VISIBLE && triangle.getVisibility() == View.VISIBLE) {
            pop.setVisibility(View.GONE);
            triangle.setVisibility(View.GONE);
            isPreferential = true;
            isSequence = true;
            setViewDrawableRight(sequenceText, -1);
            setViewDrawableRight(preferentialText, -1);
            flag =  true;
        }else {
        	flag =  false;	
		}
        return flag;
    }

    /**
     * Posts with no parameters; the "c" array of the reply fills preferentJsonArray for the
     * category popup.
     */
    private void getPreferentInfo() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        WebAPI.getInstance(mActivity).postData(GET_CATEGORY, handler, "https://api.retail.example/mall/GetCategory", params);
    }
    
    /**
     * With location enabled, a cancelable dialog is shown while a single fix is requested;
     * cancelling loads the list right away without a position. Without location the list loads at
     * once with the zero defaults.
     */
    private void location() {
    	boolean loc = Common.isLocation(mActivity);
    	if (loc) {
    		dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(mActivity, "定位中...", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 getDiscountList();
					 dialog.progressDialogDismiss();
				}
			});
			SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {
				
				@Override
				public void onSingleLocationLocation(boolean isLocationSuccess, Coordinate loc) {
					
					dialog.progressDialogDismiss();
					// A valid fix sends x, y, the floor id and im 1. A failed or invalid fix
					// resets them to the zero defaults. The list is requested in both cases.
					if (isLocationSuccess) {
						if (loc.isValid()) {
                            x = loc.getX();
                            y = loc.getY();
                            im = 1;//im 是否室内0：否 1：是
                            cf = String.valueOf(loc.getFloorId());
                            Common.println("x::::::::::::::::::::::::::::::" + x + ":y:" + y + ":im:" + im + ":cf:" + cf);
                        } else {
                        	x = 0;
                    		y = 0;
                            im = 0;//im 是否室内0：否 1：是
							cf = "";
                        }
						
					} else {
						x = 0;
                		y = 0;
                        im = 0;//im 是否室内0：否 1：是
						cf = "";
					}
					getDiscountList();
				}
			});
		} else {
			getDiscountList();
		}
        
    }
    
    /**
     * The full loading view appears only for a first page that doesn't come from a pull, since
     * pulls and later pages have their own indicators.
     */
    public void getDiscountList() {
    	if (pi == 1 && !downRefresh) {
            mLoadingView.setShowLoading(true);
		}
    	
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        
        params.add(new BasicNameValuePair("im", im + ""));
        // Filters whose tag is still null are left out of the request; searchStr is sent only when
        // non-empty.
        if (preferentialText.getTag() != null) {
        	params.add(new BasicNameValuePair("c", preferentialText.getTag().toString()));
		}
        if (collection.getTag() != null) {
        	params.add(new BasicNameValuePair("gf", collection.getTag().toString()));
		}
        if (sequenceText.getTag() != null) {
        	params.add(new BasicNameValuePair("o", sequenceText.getTag().toString()));
		}
        if (!TextUtils.isEmpty(searchStr)) {
			params.add(new BasicNameValuePair("sn", searchStr));
		}
        params.add(new BasicNameValuePair("x", x + ""));
        params.add(new BasicNameValuePair("y", y + ""));
        params.add(new BasicNameValuePair("cf", cf));
        params.add(new BasicNameValuePair("pi", pi + ""));
        params.add(new BasicNameValuePair("ps", ps + ""));

        // Blocks further scroll-triggered requests until getResult handles this reply.
        isLoading = true;
        WebAPI.getInstance(mActivity).postData(GET_DISCOUNTLIST, handler, "https://api.retail.example/Promotion/GetPromotionList_V2", params);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// With 10 items, lastIndex is 10, which is the footer's position. Reaching it while idle,
    	// not loading and not at the end requests page pi+1.
    	int itemsLastIndex = mDiscountAdapter.getCount() - 1;
        final int lastIndex = itemsLastIndex + 1;
    	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isLoading && !isNoData) {
    		pi += 1;
    		getDiscountList();
    		loading.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
    		int totalItemCount) {
    	// Index of the last row on screen, footer included.
    	visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	if (mDiscountAdapter != null) {
    		JSONObject jsonObject = (JSONObject) mDiscountAdapter.getItem(position);
    		// The promotion id is read with optInt, so a missing "id" passes 0 to the details
    		// screen.
    		int pid = jsonObject.optInt("id");
    		Intent intent = new Intent(mActivity, PreferentialDetailsActivityV2.class);
    		intent.putExtra("pid", pid);
    		startActivity(intent);
		}
    }
    
	/**
	 * Marks the request as a pull so getResult ends the refresh animation; setFilterInfo resets to
	 * page one.
	 */
	@Override
	public void onRefresh() {
		downRefresh = true;
		setFilterInfo();
	}

    /**
     * Dispatches the handler replies by request code.
     */
    @Override
    public void getResult(Message msg) {
        Bundle bd = msg.getData();
        switch (msg.what) {

            case GET_DISCOUNTLIST:
                try {
                    // Loading state is cleared before parsing, so a failed or malformed reply
                    // doesn't leave paging blocked.
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    if (downRefresh) {
                        mPullToRefreshListView.onRefreshComplete();
                        downRefresh = false;
                    }
                    
                    JSONObject jsonObject = new JSONObject(bd.getString("str"));
                    // 1 is treated as success and -1 stops the loading view. Any other result, or
                    // a parse error, steps pi back so the same page is retried: a failed page 3
                    // leaves pi at 2, and the next scroll asks for page 3 again.
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                    	datasize = jsonObject.optInt("c");
                        String hfm = jsonObject.optString("hfm");
                        JSONArray jsonArray = jsonObject.optJSONArray("d");
                        if (jsonArray.length() > 0) {
                        	isNoData = false;
                        	// A pull refresh or the first page replaces the list; later pages are
                        	// appended.
                        	if (downRefresh || pi == 1) {
                        		mDiscountList.removeAll(mDiscountList);
							}
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mDiscountList.add(jsonArray.getJSONObject(i));
                            }
                            mDiscountAdapter.notifyDataSetChanged();
						} else {
							// An empty page stops further paging. On page one the list is emptied:
							// with the favourites filter on ("1") the server's hfm text is shown
							// in the overlay, otherwise the generic no-data view is used.
							isNoData = true;
							if (pi == 1) {
								mDiscountList.removeAll(mDiscountList);
								mDiscountAdapter.notifyDataSetChanged();
								if (collection.getTag() != null) {
		                    		if (collection.getTag().toString().equals("1")) {
		        						star_no_data_text.setText(hfm);
		        						inc.setVisibility(View.VISIBLE);
		        					} else {
                                        mLoadingView.setNoData();
		        					}
								} else {
                                    mLoadingView.setNoData();
								}
							}
						}
                    } else if(m == -1) {
                        mLoadingView.setShowLoading(false);
                    } else if (pi > 1) {
                        pi -= 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pi > 1) {
                        pi -= 1;
                    }
                }
                break;

            case GET_CATEGORY:
                try {
                    JSONObject jsonObject = new JSONObject(bd.getString("str"));
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                    	// Stored only on success; until then the category popup refuses to open.
                    	preferentJsonArray = jsonObject.getJSONArray("c");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            default:
                break;

        }
    }
    /**
     * Implemented by the host and called from the back button in normal mode.
     */
    public interface Callback {
        public void startFragment();
    }

}
