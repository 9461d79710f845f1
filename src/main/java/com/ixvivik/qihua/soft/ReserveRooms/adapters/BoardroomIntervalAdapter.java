/*
 * Adapter for one room's time slots on one day. Each row shows a slot's clock range and a state
 * label worked out from the room's orders, and tapping a free future slot builds a contiguous
 * selection in chooseList. Each time a row is bound, getView calls configStateView, which runs
 * isState over every slot before reading that row's state. Taps go through the idle checks and
 * keep chooseList sorted by start time. A second pick fills the gap from the first pick with
 * 30-minute slots, and each change is reported to the listener. clickItemCount counts the taps in
 * the current selection and goes back to 1 on the third tap.
 */
package com.ixvivik.qihua.soft.ReserveRooms.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.BoardRoomNew.BoardRoom;
import com.ixvivik.qihua.enty.BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean;
import com.ixvivik.qihua.enty.DateNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class BoardroomIntervalAdapter extends BaseAdapter
{

	private BoardRoom boardRoom;
	/**
	 * Day string joined with " " and an order's start or stop time in isOccupy and isState, so it
	 * must be in yyyy-MM-dd form for sdf to parse the result.
	 */
	private String tdate;

	private Context context;
	/**
	 * Counts picks in the current selection: 2 means a range is being closed and 3 starts a new
	 * selection.
	 */
	private int clickItemCount;
	private ArrayList<DateNode> chooseList = new ArrayList<>();
	private ArrayList<DateNode> dataList;
	private addDateChooseOnClickListener chooseOnClickListener;
	/**
	 * Every slot and order time string must match this pattern or parsing fails.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * These two states sit beside order approveflag values 0 to 3, which isState can copy into a
	 * slot's state, so they must not clash with them.
	 */
	public static final int BroomTimeStateFree = 4;
	public static final int BroomTimeStateExpire = 5;

	public BoardroomIntervalAdapter(ArrayList<DateNode> dataList, ArrayList<DateNode> chooseList, String tdate, BoardRoom boardRoom, Context context,
			addDateChooseOnClickListener listener) {
		super();
		this.dataList = dataList;
		this.tdate = tdate;
		this.boardRoom = boardRoom;
		this.context = context;
		this.chooseOnClickListener = listener;
		this.chooseList = chooseList;
		// A non-empty selection passed in counts as the first pick, so the next valid tap closes a
		// range.
		if (this.chooseList !=null &&this.chooseList.size()!=0){
			clickItemCount = 1;
		}
	}

	/**
	 * Swaps slots and orders but keeps the current selection and pick count.
	 */
	public void setBoardRoom(ArrayList<DateNode> dataList,BoardRoom boardRoom){
		this.dataList = dataList;
		this.boardRoom = boardRoom;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_boardroom, null);
			holder.start = (TextView) convertView.findViewById(R.id.item_boardroom_startTime);
			holder.state = (TextView) convertView.findViewById(R.id.item_boardroom_tv_state);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DateNode dateNode = dataList.get(position);
		// For a value shaped yyyy-MM-dd HH:mm, substring(11) gives the HH:mm part.
		String startText = dateNode.s.substring(11);
		String endText = dateNode.e.substring(11);
		holder.start.setText(startText + "-" + endText);
		configStateView(holder.state, boardRoom.boardroomOrderBeanList, dateNode,position);
		// The listener is also called whenever a selected row is bound, not only after taps.
		if (chooseListContains(dateNode)){
			if (chooseOnClickListener !=null){
				chooseOnClickListener.chooseOnClick(chooseList);
			}
		}
		holder.state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//不能预定过期的时间、不能预定不空闲的时间,预定需满足空闲的状态
				if (!dateCompare(dateNode.e) && isNodeIdle(dateNode, boardRoom.boardroomOrderBeanList) && dateNode.getState() == BroomTimeStateFree) {
					// Incremented before branching, so the branches below see the count including
					// this tap.
					clickItemCount++;
					if (chooseListContains(dateNode)) {
						//既然已经存在，删除或者更新
						if (clickItemCount == 3) {
							//当前需要更新为1
							chooseList.clear();
							clickItemCount = 1;
							chooseList.add(dateNode);
						} else {
							//仅点击一次可以移除
							chooseList.remove(dateNode);
						}
					} else {
						//如果准备添加的是第2个元素前需要判断是否和首个选中的元素空闲
						if (clickItemCount == 2 && !isAllNodeIdle(dateNode, boardRoom.boardroomOrderBeanList)) {
							return;
						}
						//当前点击的时间不能为过期时间
						if (!dateCompare(dateNode.e)) {
							if (clickItemCount == 3) {
								clickItemCount = 1;
								chooseList.clear();
							}
							chooseList.add(dateNode);
							// Keeps index 0 as the earliest start and the last item as the latest
							// end, which isIdle and reConfigChooseData depend on.
							ComparatorChooseList(chooseList);
							if (clickItemCount == 2) {
								reConfigChooseData();
							}
						}
					}
					// Redraws the rows so selected slots switch to the selected label.
					notifyDataSetChanged();
					if (chooseOnClickListener !=null){
						chooseOnClickListener.chooseOnClick(chooseList);
					}
				}
			}
		});
		return convertView;
	}

	//点选时检测所有已选的元素和当前操作的时间
	private boolean isAllNodeIdle(DateNode node,ArrayList<BoardroomOrderBeanListBean> orderBeen){
		ArrayList<DateNode> tempList = new ArrayList<>();
		tempList.addAll(chooseList);
		if (!tempList.contains(node)){
			tempList.add(node);
		}
		ComparatorChooseList(tempList);
		return isIdle(tempList,orderBeen);
	}

	//检测当前操作时间是否空闲
	private boolean isNodeIdle(DateNode node,ArrayList<BoardroomOrderBeanListBean> orderBeen){
		ArrayList<DateNode> tempList = new ArrayList<>();
		tempList.add(node);
		return isIdle(tempList,orderBeen);
	}

	//当前选中列表的时间段和所有预订时间段进行比较，判断是否在范围内
	private boolean isIdle(ArrayList<DateNode> tempList,ArrayList<BoardroomOrderBeanListBean> orderBeen){
		Calendar t1 = Calendar.getInstance();
		Calendar t2 = Calendar.getInstance();
		Calendar t3 = Calendar.getInstance();
		Calendar t4 = Calendar.getInstance();
		try {
			t1.setTime(sdf.parse(tempList.get(0).getS()));
			t2.setTime(sdf.parse(tempList.get(tempList.size() - 1).getE()));
			for (BoardroomOrderBeanListBean bean:orderBeen){
				t3.setTime(sdf.parse(bean.boardtime+" "+bean.starttime));
				t3.add(Calendar.MINUTE,5);
				t4.setTime(sdf.parse(bean.boardtime+" "+bean.stoptime));
				t4.add(Calendar.MINUTE,-5);
				//预订时间段两端各缩进5分钟
				if ((t1.before(t3)&&t2.after(t3))||
						(t1.before(t4)&&t2.after(t4))) {
					if (bean.approveflag == 0 || bean.approveflag == 1||bean.approveflag == 2||bean.approveflag == 3) return false;
				}
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	//按开始时间对列表排序
	private void ComparatorChooseList(ArrayList<DateNode> temp){
		Collections.sort(temp, new Comparator<DateNode>() {
			@Override
			public int compare(DateNode node1, DateNode node2) {
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = sdf.parse(node1.getS());
					d2 = sdf.parse(node2.getS());
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				if (d1.getTime() > d2.getTime()) {
					return 1;
				} else
				{
					return -1;
				}
			}
		});
	}

	//对选择列表的数据进行分析操作，
	private void reConfigChooseData(){
		//从第一个元素开始，依次往时间段结束进行添加
		if (chooseList.size()>1){
			try {
				String minDate = chooseList.get(0).getS();
				String maxDate = chooseList.get(chooseList.size()-1).getE();
				Calendar t1 = Calendar.getInstance();
				Calendar t2 = Calendar.getInstance();
				Calendar t3 = Calendar.getInstance();
				t1.setTime(sdf.parse(minDate));
				t2.setTime(sdf.parse(maxDate));
				while (t2.after(t1)){
					t1.add(Calendar.MINUTE,30);
					t3.setTime(t1.getTime());
					t3.add(Calendar.MINUTE,30);
					if (t2.after(t1)) {
						chooseList.add(new DateNode(sdf.format(t1.getTime()), sdf.format(t3.getTime())));
					}
				}
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches on the start string only; a null list counts as containing nothing.
	 */
	private boolean chooseListContains(DateNode node){
		if (chooseList ==null){
			return false;
		}
		for (DateNode temp:chooseList){
			if (temp.getS().equals(node.getS())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the free label first, so any state not matched below keeps showing free. Being in the
	 * selection overrides every other state.
	 */
	private void configStateView(TextView state, ArrayList<BoardroomOrderBeanListBean> orderBeen, DateNode dateNode,int position) {
		state.setBackgroundColor(0xff2dbe4c);
		state.setText("空闲");

		try {
			isState(dateNode,orderBeen);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		int nodeState = dateNode.state;
		if (nodeState == 0) {
			state.setText("待审批");
			state.setBackgroundColor(0xffffa92e);
		} else if (nodeState == 1||nodeState == 2) {
			//已占用
			state.setText("已占用");
			state.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
		} else if (nodeState == BroomTimeStateExpire) {
			state.setBackgroundColor(ContextCompat.getColor(context,R.color.item_content_color));
			state.setText("已过期");
		} else if (nodeState == BroomTimeStateFree) {
			//空闲
			state.setBackgroundColor(0xff2dbe4c);
			state.setText("空闲");
		}
		if (chooseListContains(dateNode)){
			state.setText("已选择");
			state.setBackgroundColor(ContextCompat.getColor(context,R.color.qihua_blue_style));
		}
	}

	/**
	 * Returns true when the given time is earlier than now; callers pass a slot's end to test
	 * whether it is over.
	 */
	private boolean dateCompare(String day2) {
		Date d1 = null;
		try {
			d1 = sdf.parse(day2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date d2 = new Date(System.currentTimeMillis());
		return d1.getTime() < d2.getTime();
	}


	class ViewHolder {
		TextView state, start;
	}

	/**
	 * Shrinks each order by 5 minutes at both ends and returns the approveflag of the first order
	 * the slot overlaps or lies inside; returns the free state otherwise.
	 */
	private int isOccupy(DateNode dateNode, ArrayList<BoardroomOrderBeanListBean> orderBeen) throws ParseException {
		Date t1 = sdf.parse(dateNode.getS());
		Date t2 = sdf.parse(dateNode.getE());
		for (BoardroomOrderBeanListBean bean:orderBeen){
			Date t3 = plusTime(sdf.parse(tdate+" "+bean.starttime),5, Calendar.MINUTE,true);
			Date t4 = plusTime(sdf.parse(tdate+" "+bean.stoptime),5, Calendar.MINUTE,false);
			if ((t1.before(t3)&&t2.after(t3))||
					(t1.before(t4)&&t2.after(t4))||
					(t3.before(t1)&&t4.after(t2))){
				return bean.approveflag;
			}
		}
		return BroomTimeStateFree;
	}

	/**
	 * Recomputes the state of every slot in dataList, not just the one passed in. Each slot starts
	 * as expired or free based on its end time, then orders are walked in list order until one
	 * decides it. Example: at 10:10, a slot 10:30–11:00 against an order 10:00–11:00 with
	 * approveflag 1 falls in the in-progress case. It starts before 11:00 and ends after 10:00, so
	 * it takes state 1 and shows as occupied.
	 */
	public void isState(DateNode dateNode, ArrayList<BoardroomOrderBeanListBean> orderBeen) throws ParseException {
		long currentTime = System.currentTimeMillis();
		for (DateNode node : dataList) {
			if (orderBeen == null) {
				if (sdf.parse(node.e).getTime() <= currentTime){
					node.state = BroomTimeStateExpire;
				}else {
					node.state = BroomTimeStateFree;
				}
				continue;
			}else {
				if (sdf.parse(node.e).getTime() <= currentTime){
					node.state = BroomTimeStateExpire;
				}else {
					node.state = BroomTimeStateFree;
				}
				for (int i = 0; i < orderBeen.size(); i++) {
					BoardroomOrderBeanListBean bean = orderBeen.get(i);
					if (sdf.parse(tdate+" "+bean.stoptime).getTime() <= currentTime) {
						if (sdf.parse(node.e).getTime() <= sdf.parse(tdate+" "+bean.stoptime).getTime()) {
							node.state = BroomTimeStateExpire;
							break;
						}
					} else if(sdf.parse(tdate+" "+bean.starttime).getTime() < currentTime && sdf.parse(tdate+" "+bean.stoptime).getTime() >= currentTime){
						if (sdf.parse(node.s).getTime() < sdf.parse(tdate+" "+bean.stoptime).getTime()) {
							if (sdf.parse(node.e).getTime() <= sdf.parse(tdate+" "+bean.starttime).getTime()) {
								node.state = BroomTimeStateExpire;
							} else {
								node.state = bean.approveflag;
							}
							break;
						}
					}else {
						if (sdf.parse(tdate+" "+bean.starttime).getTime() > currentTime) {
							if (sdf.parse(node.e).getTime() <= currentTime) {
								node.state = BroomTimeStateExpire;
								break;
							} else if (sdf.parse(node.e).getTime() > currentTime) {
								if (sdf.parse(node.s).getTime() < sdf.parse(tdate+" "+bean.stoptime).getTime()) {
									if (sdf.parse(node.e).getTime() <= sdf.parse(tdate+" "+bean.starttime).getTime()) {
										node.state = BroomTimeStateFree;
									} else {
										node.state = bean.approveflag;
									}
									break;
								}
							}
						}
					}
					//最后一个预订和当前时段都已早于当前时间
					if (i == orderBeen.size() - 1) {
						// After the last order, a finished order plus a finished slot still marks
						// the slot expired.
						if (sdf.parse(tdate+" "+bean.stoptime).getTime() <= currentTime) {
							if (sdf.parse(node.e).getTime() <= currentTime) {
								node.state = BroomTimeStateExpire;
								break;
							}
						}
					}
				}
			}
		}
	}


	/**
	 * 按 amount 指定的 Calendar 字段，对 date 加上（plus 为 true）或减去 minutes
	 *
	 * @param minutes
	 * @param amount
	 */
	public Date plusTime(Date date, int minutes, int amount, boolean plus) {
		Calendar now = Calendar.getInstance();
		now.setTime(date);
		if (plus) {
			now.add(amount, minutes);
		} else {
			now.add(amount, -minutes);
		}
		return now.getTime();
	}

	/**
	 * Receives the adapter's own chooseList object, which later taps keep changing.
	 */
	public interface addDateChooseOnClickListener{
		void chooseOnClick(ArrayList<DateNode> chooseList);
	}
}
