/*
 * Runs a city picker screen: an indexed list that opens with a located-city row, a hot-city grid
 * and an "all" header, followed by cities grouped by the first letter of their pinyin, plus a
 * search box that swaps that list for a filtered result list. onCreate builds the city lists,
 * wires the adapters and the overlay, then starts a location client. That client's listener moves
 * locateProcess from locating to found or not found and rebinds the list so the first row reflects
 * it. The letter bar and scrolling both use alphaIndexer, the overlay window and a handler that
 * hides the overlay one second after the last update. Every pick, whether from the list, the grid,
 * the results or the located city, goes through ReturnResult, which hands the name back to the
 * caller and finishes.
 */
package com.dorvivia;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.weltario.xyys.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dorvivia.MyLetterListView.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import lornezo.utils.BaseActivity;

/**
 * Implements OnScrollListener itself so that the main list's scroll callbacks can drive the letter
 * overlay.
 */
public class Activity01 extends BaseActivity implements OnScrollListener 
{
	/**
	 * Current stage of the location lookup, one of the three constants below. The first list row
	 * reads it on every redraw to choose between a spinner, the found city and a retry prompt.
	 */
	private int locateProcess = LOCATE_PROCESS_LOCATING;
	private final static int LOCATE_PROCESS_LOCATING = 1;
	private final static int LOCATE_PROCESS_LOCATION_COMPLETE = 2;
	private final static int LOCATE_PROCESS_NOT_TO_LOCATE = 3;
	private ListView personList;
	private TextView overlay;
	private MyLetterListView letterListView;
	/**
	 * Maps a group label (a capital letter or one of the three header labels) to the list position
	 * where that group starts. Each ListAdapter construction rebuilds it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Runnable that hides the overlay. A single shared instance lets removeCallbacks cancel a
	 * pending hide before a new one is posted.
	 */
	private OverlayThread overlayThread;
	private Handler handler;
	private BaseAdapter adapter;
	/**
	 * When true, the next location fix is processed. The listener clears it at once, so later
	 * periodic fixes are ignored until a retry sets it again.
	 */
	private boolean isNeedFresh;
	/**
	 * Becomes true in initOverlay, and onScroll checks it before touching the overlay.
	 */
	private boolean mReady;
	/**
	 * Three header placeholders at positions 0 to 2, followed by the sorted cities. Positions in
	 * the main ListView index straight into this list.
	 */
	private ArrayList<City> allCity_lists;
	/**
	 * Sorted cities without the placeholders, appended to allCity_lists.
	 */
	private ArrayList<City> city_lists;
	private ArrayList<City> city_hot;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private EditText sh;
	private TextView tv_noresult;
	private ListView resultList;
	/**
	 * Search hits. resultListAdapter holds this same list object, so filling it and calling
	 * notifyDataSetChanged is enough to refresh the results.
	 */
	private ArrayList<City> city_result;
	private ResultListAdapter resultListAdapter;
	private DatabaseHelper helper;

	/**
	 * Located city name with its last character removed. The first row shows it once locateProcess
	 * reaches LOCATION_COMPLETE.
	 */
	private String currentCity;
	/**
	 * Per-row group labels built by ListAdapter. A slot is non-null only where a new group starts.
	 */
	private String[] sections;
	/**
	 * Orders cities by the first character of their pinyin only; when those match, both branches
	 * return 0. Because Collections.sort is stable, cities sharing a letter keep the order they
	 * have in getCityList_all, so BEIJING stays ahead of BAICHENG. A city with an empty pinyin
	 * string would make substring throw.
	 */
	Comparator comparator = new Comparator<City>() 
	{
		@Override
		public int compare(City lhs, City rhs) 
		{
			String a = lhs.getPinyi().substring(0, 1);
			String b = rhs.getPinyi().substring(0, 1);
			int flag = a.compareTo(b);
			if (flag == 0) 
			{
				return a.compareTo(b);
			}
			else
			{
				return flag;
			}
		}
	};
	
	/**
	 * The order of setup steps matters. The overlay must exist before scroll events reach
	 * onScroll, and the city lists must be filled before setAdapter builds the letter index from
	 * them. The adapter must also be set before the location client starts, because the listener
	 * calls adapter.notifyDataSetChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_city_main);
		
		try
		{
			personList = (ListView) this.findViewById(R.id.list_view);
			allCity_lists = new ArrayList<City>();
			city_hot = new ArrayList<City>();
			city_result = new ArrayList<City>();
			resultList = (ListView) this.findViewById(R.id.search_result);
			sh = (EditText) this.findViewById(R.id.sh);
			tv_noresult = (TextView) this.findViewById(R.id.tv_noresult);

			helper = new DatabaseHelper(this);
			// The watcher uses letterListView, which is assigned a few lines later. That works
			// because the watcher only runs when the user types, after onCreate has finished.
			sh.addTextChangedListener(new TextWatcher() 
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) 
				{
					// An empty query brings back the indexed list and the letter bar, and hides
					// both search views.
					if (s.toString() == null || "".equals(s.toString())) 
					{
						letterListView.setVisibility(View.VISIBLE);
						personList.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
						tv_noresult.setVisibility(View.GONE);
					} 
					else 
					{
						// city_result must be cleared first because getResultCityList only appends
						// to it.
						city_result.clear();
						letterListView.setVisibility(View.GONE);
						personList.setVisibility(View.GONE);
						
						getResultCityList(s.toString());
						// When nothing matches, for example a string that no name or pinyin
						// contains, the no-result text is shown instead of an empty list.
						if (city_result.size() <= 0) 
						{
							tv_noresult.setVisibility(View.VISIBLE);
							resultList.setVisibility(View.GONE);
						} 
						else 
						{
							tv_noresult.setVisibility(View.GONE);
							resultList.setVisibility(View.VISIBLE);
							resultListAdapter.notifyDataSetChanged();
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) 
				{
				}
				
				@Override
				public void afterTextChanged(Editable s) 
				{
				}
			});
			
			letterListView = (MyLetterListView) this.findViewById(R.id.MyLetterListView01);
			letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
			alphaIndexer = new HashMap<String, Integer>();
			handler = new Handler();
			overlayThread = new OverlayThread();
			isNeedFresh = true;
			personList.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// Rows 0 to 2 are the location row, the hot grid and the all header, which
					// either handle their own taps or have none. Only city rows return a result
					// here.
					if(position >= 3)
					{
						ReturnResult(allCity_lists.get(position).getName());
					}
				}
			});
			locateProcess = LOCATE_PROCESS_LOCATING;
			personList.setAdapter(adapter);
			personList.setOnScrollListener(this);
			// The adapter keeps a reference to city_result rather than a copy, so later changes to
			// the list show after a refresh.
			resultListAdapter = new ResultListAdapter(this, city_result);
			resultList.setAdapter(resultListAdapter);
			resultList.setOnItemClickListener(new OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// Positions map directly into city_result, which the result adapter displays
					// in the same order.
					ReturnResult(city_result.get(position).getName());
				}
			});
			
			initOverlay();
			cityInit();
			hotCityInit();
			setAdapter(allCity_lists, city_hot);
			// The listener is registered and the options are applied before start, so the first
			// fix reaches MyLocationListener with address data.
			mLocationClient = new LocationClient(getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener);
			InitLocation();
			mLocationClient.start();
		}
		catch (Exception ex)
		{
			// Any setup failure is reported through ShowErrInfo with an oncreate prefix.
			ShowErrInfo("oncreate.error:"+ex.getMessage());
		}
	}
	
	/**
	 * Configures the client for high-accuracy mode with bd09ll coordinates and periodic fixes
	 * every 1000 ms. Address lookup is switched on because the listener reads the city name from
	 * each fix. This method is called again when the user retries from the first row.
	 */
	private void InitLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span=1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);		
	}

	/**
	 * The three placeholders carry the pinyin values 0, 1 and 2, which getAlpha turns into the
	 * labels 定位, 热门 and 全部, so the letter index maps those labels to positions 0, 1 and 2. They
	 * are added before the sorted cities and so stay out of the sort.
	 */
	private void cityInit() 
	{
		City city = new City("定位", "0");
		allCity_lists.add(city);
		city = new City("热门", "1");
		allCity_lists.add(city);
		city = new City("全部", "2");
		allCity_lists.add(city);


		city_lists = getCityList();
		allCity_lists.addAll(city_lists);
	}

	/**
	 * Hot cities feed only the grid in row 1, which shows and returns their names. The pinyin
	 * value 2 given to each one plays no part in grouping.
	 */
	public void hotCityInit() 
	{

		City city = new City("上海", "2");
		city_hot.add(city);
		city = new City("北京", "2");
		city_hot.add(city);
		city = new City("广州", "2");
		city_hot.add(city);
		city = new City("深圳", "2");
		city_hot.add(city);
		city = new City("武汉", "2");
		city_hot.add(city);
		city = new City("天津", "2");
		city_hot.add(city);
		city = new City("西安", "2");
		city_hot.add(city);
		city = new City("南京", "2");
		city_hot.add(city);
		city = new City("杭州", "2");
		city_hot.add(city);
		city = new City("成都", "2");
		city_hot.add(city);
		city = new City("重庆", "2");
		city_hot.add(city);
	}

	/**
	 * Builds a fresh, unsorted list on each call: once for the main list, and again on every
	 * keystroke by the search. Entries are partly out of letter order (XIAMEN sits among the S
	 * names). Some pinyin values carry a trailing 1, such as FUYANG1; that keeps their first
	 * letter and still matches a search for fuyang.
	 */
	private ArrayList<City> getCityList_all() 
	{

		ArrayList<City> list = new ArrayList<City>();
		try
		{
			City city = new City("北京", "BEIJING");
			list.add(city);
			city = new City("上海", "SHANGHAI");
			list.add(city);
			city = new City("天津", "TIANJIN");
			list.add(city);
			city = new City("重庆", "CHONGQING");
			list.add(city);
			
			city = new City("阿克苏", "AKESU");
			list.add(city);
			city = new City("安宁", "ANNING");
			list.add(city);
			city = new City("安庆", "ANQING");
			list.add(city);
			city = new City("鞍山", "ANSHAN");
			list.add(city);
			city = new City("安顺", "ANSHUN");
			list.add(city);
			city = new City("安阳", "ANYANG");
			list.add(city);
			city = new City("白城", "BAICHENG");
			list.add(city);
			city = new City("白山", "BAISHAN");
			list.add(city);
			city = new City("白银", "BAIYIN");
			list.add(city);
			city = new City("蚌埠", "BENGBU");
			list.add(city);
			city = new City("保定", "BAODING");
			list.add(city);
			city = new City("宝鸡", "BAOJI");
			list.add(city);
			city = new City("保山", "BAOSHAN");
			list.add(city);
			city = new City("巴中", "BAZHONG");
			list.add(city);
			city = new City("北海", "BEIHAI");
			list.add(city);
			city = new City("本溪", "BENXI");
			list.add(city);
			city = new City("滨州", "BINZHOU");
			list.add(city);
			city = new City("博乐", "BOLE");
			list.add(city);
			city = new City("亳州", "BOZHOU");
			list.add(city);
			city = new City("沧州", "CANGZHOU");
			list.add(city);
			city = new City("常德", "CHANGDE");
			list.add(city);
			city = new City("昌吉", "CHANGJI");
			list.add(city);
			city = new City("常熟", "CHANGSHU");
			list.add(city);
			city = new City("常州", "CHANGZHOU");
			list.add(city);
			city = new City("巢湖", "CHAOHU");
			list.add(city);
			city = new City("朝阳", "CHAOYANG");
			list.add(city);
			city = new City("潮州", "CHAOZHOU");
			list.add(city);
			city = new City("承德", "CHENGDE");
			list.add(city);
			city = new City("成都", "CHENGDU");
			list.add(city);
			city = new City("城固", "CHENGGU");
			list.add(city);
			city = new City("郴州", "CHENZHOU");
			list.add(city);
			city = new City("赤壁", "CHIBI");
			list.add(city);
			city = new City("赤峰", "CHIFENG");
			list.add(city);
			city = new City("赤水", "CHISHUI");
			list.add(city);
			city = new City("池州", "CHIZHOU");
			list.add(city);
			city = new City("崇左", "CHONGZUO");
			list.add(city);
			city = new City("楚雄", "CHUXIONG");
			list.add(city);
			city = new City("滁州", "CHUZHOU");
			list.add(city);
			city = new City("慈溪", "CIXI");
			list.add(city);
			city = new City("从化", "CONGHUA");
			list.add(city);
			city = new City("大理", "DALI");
			list.add(city);
			city = new City("大连", "DALIAN");
			list.add(city);
			city = new City("丹东", "DANDONG");
			list.add(city);
			city = new City("丹阳", "DANYANG");
			list.add(city);
			city = new City("大庆", "DAQING");
			list.add(city);
			city = new City("大同", "DATONG");
			list.add(city);
			city = new City("达州", "DAZHOU");
			list.add(city);
			city = new City("德阳", "DEYANG");
			list.add(city);
			city = new City("德州", "DEZHOU");
			list.add(city);
			city = new City("东莞", "DONGGUAN");
			list.add(city);
			city = new City("东阳", "DONGYANG");
			list.add(city);
			city = new City("东营", "DONGYING");
			list.add(city);
			city = new City("都匀", "DOUYUN");
			list.add(city);
			city = new City("敦化", "DUNHUA");
			list.add(city);
			city = new City("鄂尔多斯", "EERDUOSI");
			list.add(city);
			city = new City("恩施", "ENSHI");
			list.add(city);
			city = new City("防城港", "FANGCHENGGANG");
			list.add(city);
			city = new City("肥城", "FEICHENG");
			list.add(city);
			city = new City("奉化", "FENGHUA");
			list.add(city);
			city = new City("抚顺", "FUSHUN");
			list.add(city);
			city = new City("阜新", "FUXIN");
			list.add(city);
			city = new City("阜阳", "FUYANG");
			list.add(city);
			city = new City("富阳", "FUYANG1");
			list.add(city);
			city = new City("福州", "FUZHOU");
			list.add(city);
			city = new City("抚州", "FUZHOU1");
			list.add(city);
			city = new City("赣榆", "GANYU");
			list.add(city);
			city = new City("赣州", "GANZHOU");
			list.add(city);
			city = new City("高明", "GAOMING");
			list.add(city);
			city = new City("高邮", "GAOYOU");
			list.add(city);
			city = new City("格尔木", "GEERMU");
			list.add(city);
			city = new City("个旧", "GEJIU");
			list.add(city);
			city = new City("巩义", "GONGYI");
			list.add(city);
			city = new City("广安", "GUANGAN");
			list.add(city);
			city = new City("广元", "GUANGYUAN");
			list.add(city);
			city = new City("广州", "GUANGZHOU");
			list.add(city);
			city = new City("古包头", "GUBAOTOU");
			list.add(city);
			city = new City("贵港", "GUIGANG");
			list.add(city);
			city = new City("桂林", "GUILIN");
			list.add(city);
			city = new City("贵阳", "GUIYANG");
			list.add(city);
			city = new City("固原", "GUYUAN");
			list.add(city);
			city = new City("哈尔滨", "HAERBIN");
			list.add(city);
			city = new City("海城", "HAICHENG");
			list.add(city);
			city = new City("海口", "HAIKOU");
			list.add(city);
			city = new City("海门", "HAIMEN");
			list.add(city);
			city = new City("海宁", "HAINING");
			list.add(city);
			city = new City("哈密", "HAMI");
			list.add(city);
			city = new City("邯郸", "HANDAN");
			list.add(city);
			city = new City("杭州", "HANGZHOU");
			list.add(city);
			city = new City("汉中", "HANZHONG");
			list.add(city);
			city = new City("鹤壁", "HEBI");
			list.add(city);
			city = new City("合肥", "HEFEI");
			list.add(city);
			city = new City("衡水", "HENGSHUI");
			list.add(city);
			city = new City("衡阳", "HENGYANG");
			list.add(city);
			city = new City("和田", "HETIAN");
			list.add(city);
			city = new City("河源", "HEYUAN");
			list.add(city);
			city = new City("菏泽", "HEZE");
			list.add(city);
			city = new City("花都", "HUADOU");
			list.add(city);
			city = new City("淮安", "HUAIAN");
			list.add(city);
			city = new City("淮北", "HUAIBEI");
			list.add(city);
			city = new City("怀化", "HUAIHUA");
			list.add(city);
			city = new City("淮南", "HUAINAN");
			list.add(city);
			city = new City("黄冈", "HUANGGANG");
			list.add(city);
			city = new City("黄山", "HUANGSHAN");
			list.add(city);
			city = new City("黄石", "HUANGSHI");
			list.add(city);
			city = new City("呼和浩特", "HUHEHAOTE");
			list.add(city);
			city = new City("惠州", "HUIZHOU");
			list.add(city);
			city = new City("葫芦岛", "HULUDAO");
			list.add(city);
			city = new City("湖州", "HUZHOU");
			list.add(city);
			city = new City("佳木斯", "JIAMUSI");
			list.add(city);
			city = new City("吉安", "JIAN");
			list.add(city);
			city = new City("江都", "JIANGDOU");
			list.add(city);
			city = new City("江门", "JIANGMEN");
			list.add(city);
			city = new City("江阴", "JIANGYIN");
			list.add(city);
			city = new City("胶南", "JIAONAN");
			list.add(city);
			city = new City("胶州", "JIAOZHOU");
			list.add(city);
			city = new City("焦作", "JIAOZUO");
			list.add(city);
			city = new City("嘉善", "JIASHAN");
			list.add(city);
			city = new City("嘉兴", "JIAXING");
			list.add(city);
			city = new City("介休", "JIEXIU");
			list.add(city);
			city = new City("吉林", "JILIN");
			list.add(city);
			city = new City("即墨", "JIMO");
			list.add(city);
			city = new City("济南", "JINAN");
			list.add(city);
			city = new City("晋城", "JINCHENG");
			list.add(city);
			city = new City("景德镇", "JINGDEZHEN");
			list.add(city);
			city = new City("景洪", "JINGHONG");
			list.add(city);
			city = new City("靖江", "JINGJIANG");
			list.add(city);
			city = new City("荆门", "JINGMEN");
			list.add(city);
			city = new City("荆州", "JINGZHOU");
			list.add(city);
			city = new City("金华", "JINHUA");
			list.add(city);
			city = new City("集宁", "JINING1");
			list.add(city);
			city = new City("济宁", "JINING");
			list.add(city);
			city = new City("晋江", "JINJIANG");
			list.add(city);
			city = new City("金坛", "JINTAN");
			list.add(city);
			city = new City("晋中", "JINZHONG");
			list.add(city);
			city = new City("锦州", "JINZHOU");
			list.add(city);
			city = new City("吉首", "JISHOU");
			list.add(city);
			city = new City("九江", "JIUJIANG");
			list.add(city);
			city = new City("酒泉", "JIUQUAN");
			list.add(city);
			city = new City("鸡西", "JIXI");
			list.add(city);
			city = new City("济源", "JIYUAN");
			list.add(city);
			city = new City("句容", "JURONG");
			list.add(city);
			city = new City("开封", "KAIFENG");
			list.add(city);
			city = new City("凯里", "KAILI");
			list.add(city);
			city = new City("开平", "KAIPING");
			list.add(city);
			city = new City("开远", "KAIYUAN");
			list.add(city);
			city = new City("喀什", "KASHEN");
			list.add(city);
			city = new City("克拉玛依", "KELAMAYI");
			list.add(city);
			city = new City("库尔勒", "KUERLE");
			list.add(city);
			city = new City("奎屯", "KUITUN");
			list.add(city);
			city = new City("昆明", "KUNMING");
			list.add(city);
			city = new City("昆山", "KUNSHAN");
			list.add(city);
			city = new City("来宾", "LAIBIN");
			list.add(city);
			city = new City("莱芜", "LAIWU");
			list.add(city);
			city = new City("莱西", "LAIXI");
			list.add(city);
			city = new City("莱州", "LAIZHOU");
			list.add(city);
			city = new City("廊坊", "LANGFANG");
			list.add(city);
			city = new City("兰州", "LANZHOU");
			list.add(city);
			city = new City("拉萨", "LASA");
			list.add(city);
			city = new City("乐山", "LESHAN");
			list.add(city);
			city = new City("连云港", "LIANYUNGANG");
			list.add(city);
			city = new City("聊城", "LIAOCHENG");
			list.add(city);
			city = new City("辽阳", "LIAOYANG");
			list.add(city);
			city = new City("辽源", "LIAOYUAN");
			list.add(city);
			city = new City("丽江", "LIJIANG");
			list.add(city);
			city = new City("临安", "LINAN");
			list.add(city);
			city = new City("临沧", "LINCANG");
			list.add(city);
			city = new City("临汾", "LINFEN");
			list.add(city);
			city = new City("灵宝", "LINGBAO");
			list.add(city);
			city = new City("临河", "LINHE");
			list.add(city);
			city = new City("临夏", "LINXIA");
			list.add(city);
			city = new City("临沂", "LINYI");
			list.add(city);
			city = new City("丽水", "LISHUI");
			list.add(city);
			city = new City("六安", "LIUAN");
			list.add(city);
			city = new City("六盘水", "LIUPANSHUI");
			list.add(city);
			city = new City("柳州", "LIUZHOU");
			list.add(city);
			city = new City("溧阳", "LIYANG");
			list.add(city);
			city = new City("龙海", "LONGHAI");
			list.add(city);
			city = new City("龙岩", "LONGYAN");
			list.add(city);
			city = new City("娄底", "LOUDI");
			list.add(city);
			city = new City("漯河", "LUOHE");
			list.add(city);
			city = new City("洛阳", "LUOYANG");
			list.add(city);
			city = new City("潞西", "LUXI");
			list.add(city);
			city = new City("泸州", "LUZHOU");
			list.add(city);
			city = new City("吕梁", "LVLIANG");
			list.add(city);
			city = new City("旅顺", "LVSHUN");
			list.add(city);
			city = new City("马鞍山", "MAANSHAN");
			list.add(city);
			city = new City("茂名", "MAOMING");
			list.add(city);
			city = new City("梅河口", "MEIHEKOU");
			list.add(city);
			city = new City("眉山", "MEISHAN");
			list.add(city);
			city = new City("梅州", "MEIZHOU");
			list.add(city);
			city = new City("勉县", "MIANXIAN");
			list.add(city);
			city = new City("绵阳", "MIANYANG");
			list.add(city);
			city = new City("牡丹江", "MUDANJIANG");
			list.add(city);
			city = new City("南安", "NANAN");
			list.add(city);
			city = new City("南昌", "NANCHANG");
			list.add(city);
			city = new City("南充", "NANCHONG");
			list.add(city);
			city = new City("南京", "NANJING");
			list.add(city);
			city = new City("南宁", "NANNING");
			list.add(city);
			city = new City("南平", "NANPING");
			list.add(city);
			city = new City("南通", "NANTONG");
			list.add(city);
			city = new City("南阳", "NANYANG");
			list.add(city);
			city = new City("内江", "NEIJIANG");
			list.add(city);
			city = new City("宁波", "NINGBO");
			list.add(city);
			city = new City("宁德", "NINGDE");
			list.add(city);
			city = new City("盘锦", "PANJIN");
			list.add(city);
			city = new City("攀枝花", "PANZHIHUA");
			list.add(city);
			city = new City("蓬莱", "PENGLAI");
			list.add(city);
			city = new City("平顶山", "PINGDINGSHAN");
			list.add(city);
			city = new City("平度", "PINGDU");
			list.add(city);
			city = new City("平湖", "PINGHU");
			list.add(city);
			city = new City("平凉", "PINGLIANG");
			list.add(city);
			city = new City("萍乡", "PINGXIANG");
			list.add(city);
			city = new City("普兰店", "PULANDIAN");
			list.add(city);
			city = new City("普宁", "PUNING");
			list.add(city);
			city = new City("莆田", "PUTIAN");
			list.add(city);
			city = new City("濮阳", "PUYANG");
			list.add(city);
			city = new City("黔南", "QIANNAN");
			list.add(city);
			city = new City("启东", "QIDONG");
			list.add(city);
			city = new City("青岛", "QINGDAO");
			list.add(city);
			city = new City("庆阳", "QINGYANG");
			list.add(city);
			city = new City("清远", "QINGYUAN");
			list.add(city);
			city = new City("青州", "QINGZHOU");
			list.add(city);
			city = new City("秦皇岛", "QINHUANGDAO");
			list.add(city);
			city = new City("钦州", "QINZHOU");
			list.add(city);
			city = new City("琼海", "QIONGHAI");
			list.add(city);
			city = new City("齐齐哈尔", "QIQIHAER");
			list.add(city);
			city = new City("泉州", "QUANZHOU");
			list.add(city);
			city = new City("曲靖", "QUJING");
			list.add(city);
			city = new City("衢州", "QUZHOU");
			list.add(city);
			city = new City("日喀则", "RIKAZE");
			list.add(city);
			city = new City("日照", "RIZHAO");
			list.add(city);
			city = new City("荣成", "RONGCHENG");
			list.add(city);
			city = new City("如皋", "RUGAO");
			list.add(city);
			city = new City("瑞安", "RUIAN");
			list.add(city);
			city = new City("乳山", "RUSHAN");
			list.add(city);
			city = new City("三门峡", "SANMENXIA");
			list.add(city);
			city = new City("三明", "SANMING");
			list.add(city);
			city = new City("三亚", "SANYA");
			list.add(city);
			city = new City("厦门", "XIAMEN");
			list.add(city);
			city = new City("商洛", "SHANGLUO");
			list.add(city);
			city = new City("商丘", "SHANGQIU");
			list.add(city);
			city = new City("上饶", "SHANGRAO");
			list.add(city);
			city = new City("上虞", "SHANGYU");
			list.add(city);
			city = new City("汕头", "SHANTOU");
			list.add(city);
			city = new City("安康", "ANKANG");
			list.add(city);
			city = new City("韶关", "SHAOGUAN");
			list.add(city);
			city = new City("绍兴", "SHAOXING");
			list.add(city);
			city = new City("邵阳", "SHAOYANG");
			list.add(city);
			city = new City("沈阳", "SHENYANG");
			list.add(city);
			city = new City("深圳", "SHENZHEN");
			list.add(city);
			city = new City("石河子", "SHIHEZI");
			list.add(city);
			city = new City("石家庄", "SHIJIAZHUANG");
			list.add(city);
			city = new City("石林", "SHILIN");
			list.add(city);
			city = new City("石狮", "SHISHI");
			list.add(city);
			city = new City("十堰", "SHIYAN");
			list.add(city);
			city = new City("寿光", "SHOUGUANG");
			list.add(city);
			city = new City("双鸭山", "SHUANGYASHAN");
			list.add(city);
			city = new City("朔州", "SHUOZHOU");
			list.add(city);
			city = new City("沭阳", "SHUYANG");
			list.add(city);
			city = new City("思茅", "SIMAO");
			list.add(city);
			city = new City("四平", "SIPING");
			list.add(city);
			city = new City("松原", "SONGYUAN");
			list.add(city);
			city = new City("遂宁", "SUINING");
			list.add(city);
			city = new City("随州", "SUIZHOU");
			list.add(city);
			city = new City("苏州", "SUZHOU");
			list.add(city);
			city = new City("塔城", "TACHENG");
			list.add(city);
			city = new City("泰安", "TAIAN");
			list.add(city);
			city = new City("太仓", "TAICANG");
			list.add(city);
			city = new City("泰兴", "TAIXING");
			list.add(city);
			city = new City("太原", "TAIYUAN");
			list.add(city);
			city = new City("泰州", "TAIZHOU");
			list.add(city);
			city = new City("台州", "TAIZHOU1");
			list.add(city);
			city = new City("唐山", "TANGSHAN");
			list.add(city);
			city = new City("腾冲", "TENGCHONG");
			list.add(city);
			city = new City("滕州", "TENGZHOU");
			list.add(city);
			city = new City("天门", "TIANMEN");
			list.add(city);
			city = new City("天水", "TIANSHUI");
			list.add(city);
			city = new City("铁岭", "TIELING");
			list.add(city);
			city = new City("铜川", "TONGCHUAN");
			list.add(city);
			city = new City("通辽", "TONGLIAO");
			list.add(city);
			city = new City("铜陵", "TONGLING");
			list.add(city);
			city = new City("桐庐", "TONGLU");
			list.add(city);
			city = new City("铜仁", "TONGREN");
			list.add(city);
			city = new City("桐乡", "TONGXIANG");
			list.add(city);
			city = new City("通州", "TONGZHOU");
			list.add(city);
			city = new City("通化", "TONGHUA");
			list.add(city);
			city = new City("吐鲁番", "TULUFAN");
			list.add(city);
			city = new City("瓦房店", "WAFANGDIAN");
			list.add(city);
			city = new City("潍坊", "WEIFANG");
			list.add(city);
			city = new City("威海", "WEIHAI");
			list.add(city);
			city = new City("渭南", "WEINAN");
			list.add(city);
			city = new City("文登", "WENDENG");
			list.add(city);
			city = new City("温岭", "WENLING");
			list.add(city);
			city = new City("温州", "WENZHOU");
			list.add(city);
			city = new City("乌海", "WUHAI");
			list.add(city);
			city = new City("武汉", "WUHAN");
			list.add(city);
			city = new City("芜湖", "WUHU");
			list.add(city);
			city = new City("吴江", "WUJIANG");
			list.add(city);
			city = new City("乌兰浩特", "WULANHAOTE");
			list.add(city);
			city = new City("武威", "WUWEI");
			list.add(city);
			city = new City("无锡", "WUXI");
			list.add(city);
			city = new City("梧州", "WUZHOU");
			list.add(city);
			city = new City("西安", "XIAN");
			list.add(city);
			city = new City("项城", "XIANGCHENG");
			list.add(city);
			city = new City("襄樊", "XIANGFAN");
			list.add(city);
			city = new City("香格里拉", "XIANGGELILA");
			list.add(city);
			city = new City("象山", "XIANGSHAN");
			list.add(city);
			city = new City("湘潭", "XIANGTAN");
			list.add(city);
			city = new City("湘乡", "XIANGXIANG");
			list.add(city);
			city = new City("咸宁", "XIANNING");
			list.add(city);
			city = new City("仙桃", "XIANTAO");
			list.add(city);
			city = new City("咸阳", "XIANYANG");
			list.add(city);
			city = new City("西藏", "XICANG");
			list.add(city);
			city = new City("西昌", "XICHANG");
			list.add(city);
			city = new City("邢台", "XINGTAI");
			list.add(city);
			city = new City("兴义", "XINGYI");
			list.add(city);
			city = new City("西宁", "XINING");
			list.add(city);
			city = new City("新乡", "XINXIANG");
			list.add(city);
			city = new City("信阳", "XINYANG");
			list.add(city);
			city = new City("新余", "XINYU");
			list.add(city);
			city = new City("忻州", "XINZHOU");
			list.add(city);
			city = new City("宿迁", "SUQIAN");
			list.add(city);
			city = new City("宿豫", "SUYU");
			list.add(city);
			city = new City("宿州", "SUZHOU1");
			list.add(city);
			city = new City("宣城", "XUANCHENG");
			list.add(city);
			city = new City("许昌", "XUCHANG");
			list.add(city);
			city = new City("徐州", "XUZHOU");
			list.add(city);
			city = new City("雅安", "YAAN");
			list.add(city);
			city = new City("牙克石", "YAKESHI");
			list.add(city);
			city = new City("延安", "YANAN");
			list.add(city);
			city = new City("延边", "YANBIAN");
			list.add(city);
			city = new City("盐城", "YANCHENG");
			list.add(city);
			city = new City("阳江", "YANGJIANG");
			list.add(city);
			city = new City("阳泉", "YANGQUAN");
			list.add(city);
			city = new City("扬州", "YANGZHOU");
			list.add(city);
			city = new City("延吉", "YANJI");
			list.add(city);
			city = new City("烟台", "YANTAI");
			list.add(city);
			city = new City("兖州", "YANZHOU");
			list.add(city);
			city = new City("宜宾", "YIBIN");
			list.add(city);
			city = new City("宜昌", "YICHANG");
			list.add(city);
			city = new City("宜春", "YICHUN");
			list.add(city);
			city = new City("伊春", "YICHUN1");
			list.add(city);
			city = new City("伊犁", "YILI");
			list.add(city);
			city = new City("银川", "YINCHUAN");
			list.add(city);
			city = new City("营口", "YINGKOU");
			list.add(city);
			city = new City("鹰潭", "YINGTAN");
			list.add(city);
			city = new City("伊宁", "YINING");
			list.add(city);
			city = new City("义乌", "YIWU");
			list.add(city);
			city = new City("宜兴", "YIXING");
			list.add(city);
			city = new City("益阳", "YIYANG");
			list.add(city);
			city = new City("永康", "YONGKANG");
			list.add(city);
			city = new City("永州", "YONGZHOU");
			list.add(city);
			city = new City("岳阳", "YUEYANG");
			list.add(city);
			city = new City("玉环", "YUHUAN");
			list.add(city);
			city = new City("榆林", "YULIN1");
			list.add(city);
			city = new City("玉林", "YULIN");
			list.add(city);
			city = new City("运城", "YUNCHENG");
			list.add(city);
			city = new City("玉溪", "YUXI");
			list.add(city);
			city = new City("余姚", "YUYAO");
			list.add(city);
			city = new City("枣庄", "ZAOZHUANG");
			list.add(city);
			city = new City("增城", "ZENGCHENG");
			list.add(city);
			city = new City("长春", "CHANGCHUN");
			list.add(city);
			city = new City("长海", "CHANGHAI");
			list.add(city);
			city = new City("张家港", "ZHANGJIAGANG");
			list.add(city);
			city = new City("张家界", "ZHANGJIAJIE");
			list.add(city);
			city = new City("张家口", "ZHANGJIAKOU");
			list.add(city);
			city = new City("长乐", "CHANGLE");
			list.add(city);
			city = new City("章丘", "ZHANGQIU");
			list.add(city);
			city = new City("长沙", "CHANGSHA");
			list.add(city);
			city = new City("张掖", "ZHANGYE");
			list.add(city);
			city = new City("长治", "CHANGZHI");
			list.add(city);
			city = new City("漳州", "ZHANGZHOU");
			list.add(city);
			city = new City("湛江", "ZHANJIANG");
			list.add(city);
			city = new City("肇东", "ZHAODONG");
			list.add(city);
			city = new City("肇庆", "ZHAOQING");
			list.add(city);
			city = new City("昭通", "ZHAOTONG");
			list.add(city);
			city = new City("郑州", "ZHENGZHOU");
			list.add(city);
			city = new City("镇江", "ZHENJIANG");
			list.add(city);
			city = new City("中山", "ZHONGSHAN");
			list.add(city);
			city = new City("周口", "ZHOUKOU");
			list.add(city);
			city = new City("舟山", "ZHOUSHAN");
			list.add(city);
			city = new City("诸城", "ZHUCHENG");
			list.add(city);
			city = new City("珠海", "ZHUHAI");
			list.add(city);
			city = new City("诸暨", "ZHUJI");
			list.add(city);
			city = new City("驻马店", "ZHUMADIAN");
			list.add(city);
			city = new City("株洲", "ZHUZHOU");
			list.add(city);
			city = new City("淄博", "ZIBO");
			list.add(city);
			city = new City("自贡", "ZIGONG");
			list.add(city);
			city = new City("遵义", "ZUNYI");
			list.add(city);
			city = new City("乌鲁木齐", "WULUMUQI");
			list.add(city);
			city = new City("福清", "FUQING");
			list.add(city);
			city = new City("鄂州", "EZHOU");
			list.add(city);
			city = new City("包头", "BAOTOU");
			list.add(city);
			city = new City("萧山", "XIAOSHAN");
			list.add(city);
			city = new City("宣化", "XUANHUA");
			list.add(city);
			city = new City("江油", "JIANGYOU");
			list.add(city);
			city = new City("资阳", "ZIYANG");
			list.add(city);
			city = new City("辛集", "XINJI");
			list.add(city);
			city = new City("佛山", "FOSHAN");
			list.add(city);
			city = new City("万州", "WANZHOU");
			list.add(city);
			city = new City("邹城", "ZOUCHENG");
			list.add(city);
			city = new City("邵武", "SHAOWU");
			list.add(city);
			city = new City("姜堰", "JIANGYAN");
			list.add(city);
			city = new City("湘阴", "XIANGYIN");
			list.add(city);
			city = new City("松江", "SONGJIANG");
			list.add(city);
			city = new City("七台河", "QITAIHE");
			list.add(city);
			city = new City("醴陵", "LILING");
			list.add(city);
			city = new City("涪陵", "FULING");
			list.add(city);
			city = new City("公主岭", "GONGZHULING");
			list.add(city);
			city = new City("歙县", "SHEXIAN");
			list.add(city);
			city = new City("兴化", "XINGHUA");
			list.add(city);

		}
		catch(Exception ex)
		{
			// On failure, the cities added so far are still returned.
			ShowErrInfo("getCityList_all.error:"+ex.getMessage());
		}
		return list;
	}
	
	/**
	 * Sorts a freshly built list for the main view; the comparator explains how ties keep their
	 * insertion order.
	 */
	private ArrayList<City> getCityList() 
	{
		ArrayList<City> list = getCityList_all();
		Collections.sort(list, comparator);
		return list;
	}
	/**
	 * Appends every city whose Chinese name contains the keyword as typed, or whose pinyin
	 * contains it ignoring case. For example, bao matches BAODING, BAOJI, BAOSHAN, BAOTOU and
	 * GUBAOTOU; after sorting, the four B cities come first in insertion order and GUBAOTOU comes
	 * last. The caller must clear city_result beforehand.
	 */
	private void getResultCityList(String keyword) 
	{
		ArrayList<City> list = getCityList_all();
		for (int i = 0; i < list.size(); i++) 
		{
			if (list.get(i).getName().indexOf(keyword) >= 0|| list.get(i).getPinyi().toLowerCase().indexOf(keyword.toLowerCase()) >= 0)  
			{
				city_result.add(list.get(i));
			}
		}
		Collections.sort(city_result, comparator);
		
	}

	/**
	 * Constructing a ListAdapter also rebuilds alphaIndexer and sections from list, so the letter
	 * bar stays in step with the rows shown.
	 */
	private void setAdapter(List<City> list, List<City> hotList) 
	{
		adapter = new ListAdapter(this, list, hotList);
		personList.setAdapter(adapter);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try
		{
			// The overlay window and the location client outlive the activity unless released here.
			((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
			mLocationClient.stop();
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Jumps the main list to the first row of the touched letter's group and shows that letter in
	 * the overlay.
	 */
	private class LetterListViewListener implements OnTouchingLetterChangedListener 
	{
		@Override
		public void onTouchingLetterChanged(final String s) 
		{

			// Clearing isScroll stops the onScroll triggered by setSelection from replacing the
			// touched letter with its own label.
			isScroll = false;
			// Letters with no group are ignored, such as I, which no city pinyin starts with.
			if (alphaIndexer.get(s) != null) 
			{
				int position = alphaIndexer.get(s);
				personList.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before posting a new one restarts the one-second
				// timer, so the overlay stays up while the finger keeps moving.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1000);

			}
		}
	}
	
	/**
	 * A plain Runnable posted to the handler rather than a thread of its own. It runs on the
	 * looper of the thread that created the handler in onCreate.
	 */
	private class OverlayThread implements Runnable 
	{
		@Override
		public void run() 
		{
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the overlay as its own application window above the activity, initially invisible. The
	 * window is neither focusable nor touchable, so touches fall through to the list beneath.
	 * onDestroy removes it from the window manager.
	 */
	private void initOverlay() 
	{
		mReady = true;
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.select_city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);				
		windowManager.addView(overlay, lp);
	}

	/**
	 * Shows search hits by name only, reusing recycled rows through a ViewHolder kept in the view
	 * tag.
	 */
	private class ResultListAdapter extends BaseAdapter 
	{
		private ArrayList<City> results = new ArrayList<City>();
		private LayoutInflater inflater;

		public ResultListAdapter(Context context, ArrayList<City> results) 
		{
			inflater = LayoutInflater.from(context);
			// Keeps the caller's list, replacing the empty list from the field initialiser.
			this.results = results;
		}

		@Override
		public int getCount() 
		{
			return results.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position rather than the City; click handlers read city_result directly.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				ViewHolder viewHolder = null;
				// A recycled row already carries its ViewHolder, so findViewById runs only for
				// newly inflated rows.
				if (convertView == null) 
				{
					convertView = inflater.inflate(R.layout.select_city_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					convertView.setTag(viewHolder);
				} 
				else 
				{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.name.setText(results.get(position).getName());
			}
			catch(Exception ex)
			{
				// On failure, the error is shown and convertView is returned as it stands.
				ShowErrInfo("getView.error:"+ex.getMessage());
			}
			return convertView;
		}

		class ViewHolder 
		{
			TextView name;
		}
	}
	
	
	/**
	 * Maps a pinyin value to its group label. A first character that is an ASCII letter gives that
	 * letter in upper case. The exact strings 0, 1 and 2 give the three header labels, and
	 * anything else, including null or blank, gives #. For example, chengdu gives C, 1 gives 热门,
	 * and 9x gives #.
	 */
	private String getAlpha(String str)
	{
		String result;
		if (str == null)
		{
			result = "#";
		}
		else
		{
			if(str.trim().length() == 0)
			{
				result = "#";
			}
			else
			{	
				// Only the first non-space character is tested for a letter. The header checks
				// below compare the whole untrimmed string, so " 0" falls through to #.
				char c = str.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches())
				{
					result = (c + "").toUpperCase();
				}			
				else if (str.equals("0"))
				{
					result = "定位";
				}
				else if (str.equals("1"))
				{
					result = "热门";
				}
				else if (str.equals("2"))
				{
					result = "全部";
				}
				else
				{
					result = "#";
				}		
			}		
		}

		return result;
	}
	
	
	/**
	 * Main list adapter with four row kinds chosen by position: 0 is the location status, 1 the
	 * hot-city grid, 2 the all-cities header, and 3 and up are city rows that show a letter header
	 * where a new group starts.
	 */
	public class ListAdapter extends BaseAdapter 
	{	
		/**
		 * Shared holder field, reassigned on each city-row getView before it is used.
		 */
		ViewHolder holder;
		/**
		 * Reported view type count. It must exceed the highest type getItemViewType returns, which
		 * is 3, because ListView keeps recycled views per type.
		 */
		final int VIEW_TYPE = 5;
		private LayoutInflater inflater;
		private List<City> list;
		private Context context;
		private List<City> hotList;
		
		public ListAdapter(Context context, List<City> list, List<City> hotList)
		{
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
			this.hotList = hotList;
			
			// Replaces the activity's alphaIndexer and fills it with the first position of each
			// group. Position 0 compares against a space, which getAlpha never returns, so it
			// always opens a group. With the activity's list this gives 定位 0, 热门 1, 全部 2 and then
			// A 3, because the row before position 3 has the label 全部.
			alphaIndexer = new HashMap<String, Integer>();	
			// One slot per row; only group-start slots receive a label and the rest stay null.
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				String currentStr = getAlpha(list.get(i).getPinyi());
				String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1)	.getPinyi()) : " ";			
				if (!previewStr.equals(currentStr))
				{
					String name = getAlpha(list.get(i).getPinyi());			
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		@Override
		public int getViewTypeCount() 
		{			
			return VIEW_TYPE;
		}
		
		/**
		 * Positions 0 to 2 are each their own type, and every later position shares type 3, so
		 * city rows are only recycled among themselves.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			if(position >= 3)
			{
				return 3;
			} 
			else 
			{
				return position;
			}
		}

		@Override
		public int getCount() 
		{
			return this.list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				// Rows 0 to 2 inflate a new view on every call and ignore convertView.
				int viewType = getItemViewType(position); 
				if (viewType == 0) 
				{
					convertView = inflater.inflate(R.layout.select_city_frist_list_item, null);
					TextView locateHint = (TextView) convertView.findViewById(R.id.locateHint);
					final TextView city = (TextView) convertView.findViewById(R.id.lng_city);
					// Tapping the city text returns the located name once a city is found. After a
					// failed lookup, the tap restarts it: the state goes back to LOCATING, the
					// adapter is rebound so the row shows the spinner, isNeedFresh is re-enabled
					// so the next fix is processed, and the options are reapplied. While locating,
					// a tap does nothing.
					city.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							if (locateProcess == LOCATE_PROCESS_LOCATION_COMPLETE)
							{
								ReturnResult(city.getText().toString());
							}	
							else if (locateProcess == LOCATE_PROCESS_NOT_TO_LOCATE)
							{
								locateProcess = LOCATE_PROCESS_LOCATING;
								personList.setAdapter(adapter);
								adapter.notifyDataSetChanged();		
								isNeedFresh = true;
								InitLocation();
								currentCity = "";
							}
						}
					});

					ProgressBar pbLocate = (ProgressBar)convertView.findViewById(R.id.pbLocate);
					// The row's contents follow locateProcess: a spinner while locating, the found
					// city when complete, and a retry prompt when no city was found.
					if (locateProcess == LOCATE_PROCESS_LOCATING) 
					{
						locateHint.setText("正在定位");
						city.setVisibility(View.GONE);
						pbLocate.setVisibility(View.VISIBLE);
					} 
					else if (locateProcess == LOCATE_PROCESS_LOCATION_COMPLETE) 
					{
						locateHint.setText("当前定位城市");
						city.setVisibility(View.VISIBLE);
						city.setText(currentCity);
						// Stops fixes once a city is shown. This and onDestroy are the only stop
						// calls, so after a failed lookup the client keeps running and a retry
						// only needs isNeedFresh set again.
						mLocationClient.stop();
						pbLocate.setVisibility(View.GONE);
					} 
					else if (locateProcess == LOCATE_PROCESS_NOT_TO_LOCATE) 
					{
						locateHint.setText("未定位到城市,请选择");
						city.setVisibility(View.VISIBLE);
						city.setText("重新选择");
						pbLocate.setVisibility(View.GONE);
					}
				} 
				
				else if (viewType == 1) 
				{
					convertView = inflater.inflate(R.layout.select_city_recent_city, null);
					GridView hotCity = (GridView) convertView.findViewById(R.id.recent_city);
					// Here position is the grid cell. city_hot is the same list passed in as
					// hotList, so the index lines up with the cell shown.
					hotCity.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							ReturnResult(city_hot.get(position).getName());
						}
					});
					hotCity.setAdapter(new HotCityAdapter(context,hotList));
					((TextView) convertView.findViewById(R.id.recentHint)).setText("热门城市");
				} 
				else if (viewType == 2) 
				{
					convertView = inflater.inflate(R.layout.select_city_total_item, null);
				} 
				else 
				{	
					// Only type-3 views come back here as convertView, so a recycled view always
					// carries this ViewHolder.
					if (convertView == null) 
					{
						convertView = inflater.inflate(R.layout.select_city_list_item, null);
						holder = new ViewHolder();
						holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
						holder.name = (TextView) convertView.findViewById(R.id.name);
						convertView.setTag(holder);
					} 
					else 
					{
						holder = (ViewHolder) convertView.getTag();
					}
					if (position >= 1) 
					{
						holder.name.setText(this.list.get(position).getName());
						String currentStr = getAlpha(this.list.get(position).getPinyi());
						String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getPinyi()) : " ";
						// The letter header shows only on a group's first row. Position 3 follows
						// the 全部 row and shows A. The first B city shows B because the row before
						// it is an A city, and later B rows hide the header.
						if (!previewStr.equals(currentStr)) 
						{
							holder.alpha.setVisibility(View.VISIBLE);
							holder.alpha.setText(currentStr);
						} 
						else 
						{
							holder.alpha.setVisibility(View.GONE);
						}

					}
				}
			}
			catch(Exception ex)
			{
				// On failure, the error is shown and whatever convertView holds is returned.
				ShowErrInfo("getView.error:"+ex.getMessage());
			}

			
			return convertView;
		}
		
		private class ViewHolder 
		{
			TextView alpha;
			TextView name;		
		}
	}
	
	/**
	 * Grid adapter for hot cities; every cell is inflated anew, with no recycling.
	 */
	class HotCityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<City> hotCitys;

		public HotCityAdapter(Context context, List<City> hotCitys) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.hotCitys = hotCitys;

		}

		@Override
		public int getCount() {
			return hotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try
			{
				convertView = inflater.inflate(R.layout.select_city_item_city,null);
				TextView city = (TextView) convertView.findViewById(R.id.city);
				city.setText(hotCitys.get(position).getName());		
			}
			catch(Exception ex)
			{
				ShowErrInfo("getView.error:"+ex.getMessage());
			}

			
			return convertView;
		}

	}

	
	/**
	 * Set by a touch scroll or a fling, and cleared only by a letter-bar touch, so it stays true
	 * after the list settles.
	 */
	private boolean isScroll = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Transitions to idle leave isScroll unchanged.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == SCROLL_STATE_FLING) 
		{
			isScroll = true;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) 
	{
		

		// For the first three rows the overlay shows the row's own label. For city rows it shows
		// the first character, upper-cased, of PingYinUtil.converterToFirstSpell applied to the
		// pinyin. The same restartable one-second hide as the letter bar follows.
		if (isScroll && mReady) 
		{
			// firstVisibleItem indexes allCity_lists directly, which holds because the main
			// adapter wraps that same list.
			String name =  allCity_lists.get(firstVisibleItem).getName();		
			String pinyi = allCity_lists.get(firstVisibleItem).getPinyi();	
			String strText;
			
			if (firstVisibleItem < 3)
			{
				strText = name;
			}
			else
			{
				strText = PingYinUtil.converterToFirstSpell(pinyi).substring(0, 1).toUpperCase();
			}			
			overlay.setText(strText);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1000);
		} 
	}
	
	/**
	 * Puts the chosen name under the key result into the launching intent, sets RESULT_OK and
	 * finishes, so the caller receives the name in its activity result. Every pick path ends here.
	 */
	private void ReturnResult(String strcityname)
	{
		Intent resultIntent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("result", strcityname);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener
	{
		public MyLocationListener()
		{}

		/**
		 * Handles only the first fix after isNeedFresh was set; clearing the flag up front turns
		 * later periodic fixes into no-ops until a retry. Either outcome rebinds the adapter so
		 * the location row is rebuilt for the new locateProcess.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			try
			{
				if (isNeedFresh)
				{
					isNeedFresh = false;	
					// A fix without a city name counts as not located, which turns the first row
					// into a retry prompt.
					if (location.getCity() == null) 
					{
						locateProcess = LOCATE_PROCESS_NOT_TO_LOCATE;
						personList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} 
					else 
					{
						// Drops the final character of the returned city name, so 武汉市 becomes 武汉,
						// the form used in the list. An empty name makes substring throw, which
						// the catch reports.
						currentCity = location.getCity().substring(0, location.getCity().length() - 1);
						locateProcess = LOCATE_PROCESS_LOCATION_COMPLETE;
						personList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch(Exception ex)
			{
				ShowErrInfo("onReceiveLocation.error:"+ex.getMessage());
			}
		}
	}
	
}
