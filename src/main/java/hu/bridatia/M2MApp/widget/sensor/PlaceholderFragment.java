/*
 * Shows a dashboard of sensor terminals: it fetches the latest readings and processed statistics
 * from a web service, stores them in a local SQLite database, then reads them back to build one
 * thermometer view and one line chart per terminal. On start and on each pull-to-refresh,
 * LoadDataTask runs in the background. It deletes the stored processed rows, fetches real data
 * (inserting or updating one row per terminal and collecting timestamps into mEndDates), derives a
 * three-hour window ending at the newest timestamp, and fetches processed data for that window.
 * When it finishes it starts LoadDbData, which groups processed rows by terminal id and date and
 * fills thermometerContainer and chartContainer, keyed by terminal id. currentPosition indexes
 * realDataArray and is shared by the two buttons and every view's click handler; each handler
 * refreshes the header from the terminal's processed row at newestDate.
 */
package hu.bridatia.M2MApp.widget.sensor;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.widget.sensor.db.OyasaiDataSQLiteHelper;
import hu.bridatia.M2MApp.widget.sensor.model.ProcessedData;
import hu.bridatia.M2MApp.widget.sensor.model.RealData;
import hu.bridatia.M2MApp.widget.sensor.utils.ServiceHandler;
import hu.bridatia.M2MApp.widget.sensor.views.LinearChartPart;
import hu.bridatia.M2MApp.widget.sensor.views.ThermometerPart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceholderFragment extends Fragment
{
	/**
	 * One hour in milliseconds (3600 * 1000 = 3,600,000), used to place the processed-data window
	 * start three hours before the end date.
	 */
	private static final long HOUR = 3600 * 1000;

	// constants for pulling JSON data
	final private static String TAG = "PlaceholderFragment";
	/**
	 * The request URLs are static, so they are shared by every instance of this fragment.
	 */
	private static String PRO_LINK_REAL = "http://www.sensor-data.example/common/pro_link.php?id=YOUR_SERVICE_ID&dataType=real";
	private static String PRO_LINK_PROCESS_WITHOUT_DATE = "http://www.sensor-data.example/common/pro_link.php?id=YOUR_SERVICE_ID&dataType=process";
	/**
	 * Not final: LoadDataTask overwrites this with a computed window before each processed-data
	 * request, and the value it writes is what processProcessedDataRequest appends.
	 */
	private static String PRO_LINK_DATE_RANGE = "&startDatetime=2014-08-04%2017:30:00&endDatetime=2014-08-04%2020:45:00";

	/**
	 * Keys read from each terminal's JSON object; TAG_VALUE is read only from real data, and min,
	 * ave, max and raw only from processed data.
	 */
	private static final String TAG_DATE_TIME = "datetime";
	private static final String TAG_NODE_NAME = "nodeName";
	private static final String TAG_TERMINAL_NAME = "name";
	private static final String TAG_UNIT = "unit";
	private static final String TAG_MIN = "min";
	private static final String TAG_AVE = "ave";
	private static final String TAG_MAX = "max";
	private static final String TAG_VALUE = "value";
	private static final String TAG_RAW = "raw";

	// Thermometer and Linear Chart buttons
	private Button btnDial;
	private Button btnLinear;

	/**
	 * Host layouts: each holds at most one view at a time, the current terminal's thermometer or
	 * chart, swapped in with removeAllViews followed by addView.
	 */
	private RelativeLayout mThermometerPartLayout;
	private RelativeLayout mLinearChartPartLayout;

	// current data passed to thermomter and chart container
	public int currentPosition = 0;

	// Thermometer and Chart's container
	private SparseArray<ThermometerPart> thermometerContainer = new SparseArray<ThermometerPart>();
	/**
	 * Filled in LoadDbData.onPostExecute with one chart per terminal id, including terminals with
	 * no processed data.
	 */
	private SparseArray<LinearChartPart> chartContainer = new SparseArray<LinearChartPart>();

	// DB
	private OyasaiDataSQLiteHelper db;
	/**
	 * One entry per terminal as read from the database; its order defines which terminal each
	 * value of currentPosition selects.
	 */
	private ArrayList<RealData> realDataArray;
	/**
	 * Terminal id to (date to processed row); LoadDbData gives every loaded terminal an empty map
	 * before filling it.
	 */
	private SparseArray<HashMap<Date, ProcessedData>> processedDataMap;

	// dataArrays & data used for end and start date
	private Date dateArrays[];
	/**
	 * Lookup key for the header's min, ave and max; null when no processed rows were loaded, and
	 * then every lookup misses.
	 */
	private Date newestDate;
	/**
	 * Receives each timestamp that processRealDataRequest parses successfully; LoadDataTask sorts
	 * it and takes its last element as the window end.
	 */
	private ArrayList<Date> mEndDates = new ArrayList<Date>();

	// progress dialog
	private ProgressDialog pDialog;

	// Pull to refresh & scroll
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Header views bound in onCreateView and written only through setTerminalChanges and setUnit.
	 */
	private TextView nodeName;
	private TextView terminalName;
	private TextView minValueText;
	private TextView aveValueText;
	private TextView maxValueText;
	private TextView minValueUnit;
	private TextView aveValueUnit;
	private TextView maxValueUnit;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PlaceholderFragment()
	{
	}

	/**
	 * Only inflates and wires the views here; the thermometers and charts are added later, when
	 * LoadDbData finishes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		btnDial = (Button) rootView.findViewById(R.id.btn_dial_chart);
		btnLinear = (Button) rootView.findViewById(R.id.btn_linear_chart);

		mThermometerPartLayout = (RelativeLayout) rootView
				.findViewById(R.id.thermometer_part_layout);
		mLinearChartPartLayout = (RelativeLayout) rootView
				.findViewById(R.id.linearchart_part_layout);

		// Set click listener for dial chart button
		btnDial.setOnClickListener(new View.OnClickListener()
		{
			// Shows the thermometer layout, hides the chart layout, swaps the two button
			// backgrounds and displays the thermometer of the terminal at currentPosition, so
			// switching views keeps the same terminal.
			@Override
			public void onClick(View v)
			{
				mThermometerPartLayout
						.setVisibility(ViewGroup.VISIBLE);
				btnDial.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_blue_matte));

				mLinearChartPartLayout
						.setVisibility(ViewGroup.INVISIBLE);
				btnLinear.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_white_matte));

				// Detaching the previous child keeps a single thermometer in the layout and frees
				// the view being added if it was shown before.
				mThermometerPartLayout.removeAllViews();
				mThermometerPartLayout.addView(thermometerContainer
						.get(realDataArray.get(currentPosition).getId()));

				// Sends an analytics event for the button press.
				EasyTracker.getInstance(getActivity()).send(
						MapBuilder
								.createEvent("ui_action", "button_press",
										"Dial Chart", null).build());
			}
		});

		// Set click listener for linear chart button
		btnLinear.setOnClickListener(new View.OnClickListener()
		{
			// Mirror of the dial handler: hides the thermometer layout and shows the current
			// terminal's chart.
			@Override
			public void onClick(View v)
			{
				mThermometerPartLayout
						.setVisibility(ViewGroup.INVISIBLE);
				btnDial.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_white_matte));

				mLinearChartPartLayout
						.setVisibility(ViewGroup.VISIBLE);
				btnLinear.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_blue_matte));

				mLinearChartPartLayout.removeAllViews();
				mLinearChartPartLayout.addView(chartContainer
						.get(realDataArray.get(currentPosition).getId()));

				EasyTracker.getInstance(getActivity()).send(
						MapBuilder
								.createEvent("ui_action", "button_press",
										"Linear Chart", null).build());
			}
		});

		// LoadDataTask uses this helper instance; LoadDbData later replaces it with a new one.
		db = new OyasaiDataSQLiteHelper(getActivity());

		// Pull down to refresh the data
		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
				{
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView)
					{
						// Each pull starts a full reload; LoadDataTask.onPostExecute calls
						// onRefreshComplete to end the refresh indicator.
						new LoadDataTask().execute();
					}
				});

		View headerView = rootView
				.findViewById(R.id.included_dashboard_header);
		// The header includes the same sub-layout three times, so ids such as label_name repeat;
		// each lookup must start from its own sub-view rather than rootView.
		View minHeaderView = headerView.findViewById(R.id.layout_min);
		View avgHeaderView = headerView.findViewById(R.id.layout_avg);
		View maxHeaderView = headerView.findViewById(R.id.layout_max);

		TextView minNameLabel = (TextView) minHeaderView
				.findViewById(R.id.label_name);
		TextView avgNameLabel = (TextView) avgHeaderView
				.findViewById(R.id.label_name);
		TextView maxNameLabel = (TextView) maxHeaderView
				.findViewById(R.id.label_name);
		minNameLabel.setText("MIN");
		avgNameLabel.setText("AVE");
		maxNameLabel.setText("MAX");
		minValueText = (TextView) minHeaderView.findViewById(R.id.txt_value);
		aveValueText = (TextView) avgHeaderView.findViewById(R.id.txt_value);
		maxValueText = (TextView) maxHeaderView.findViewById(R.id.txt_value);
		minValueUnit = (TextView) minHeaderView.findViewById(R.id.label_unit);
		aveValueUnit = (TextView) avgHeaderView.findViewById(R.id.label_unit);
		maxValueUnit = (TextView) maxHeaderView.findViewById(R.id.label_unit);

		terminalName = (TextView) rootView.findViewById(R.id.txt_terminal_name);
		nodeName = (TextView) rootView.findViewById(R.id.txt_node_name);

		return rootView;
	}

	/**
	 * Runs a network reload each time the fragment starts, not only when it is first created.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Load real data and then processed data
		new LoadDataTask().execute();
	}

	/*
	 * Collect processed data between certain dates A. Request process data for
	 * a period of time B. Collect processed data C. Format processed data from
	 * JSON object to ProcessedData and save to the database
	 */
	private void processProcessedDataRequest()
	{
		// The response is a JSON object keyed by date, each value an object keyed by terminal id
		// whose fields are one processed row.
		ServiceHandler sh = new ServiceHandler();
		Log.d("PlaceholderFragment", "process URL: "
				+ PRO_LINK_PROCESS_WITHOUT_DATE + PRO_LINK_DATE_RANGE);
		String jsonStr = sh.makeServiceCall(PRO_LINK_PROCESS_WITHOUT_DATE
				+ PRO_LINK_DATE_RANGE, 1);

		if (jsonStr != null)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonItr = new JSONObject();

				// names() returns null for an empty object, but length() is then 0 and the loop
				// body never reads it.
				JSONArray allDates = jsonObj.names();

				for (int i = 0; i < jsonObj.length(); ++i)
				{
					jsonItr = jsonObj.getJSONObject(allDates.getString(i));
					JSONArray terminals = jsonItr.names();

					for (int j = 0; j < jsonItr.length(); ++j)
					{
						String terminalID = terminals.getString(j);
						// Terminal keys must be decimal integers, since they become the terminal
						// id stored with the row.
						int termID = Integer.valueOf(terminalID);
						JSONObject terminal = jsonItr
								.getJSONObject(terminalID);

						String dateTime = terminal.getString(TAG_DATE_TIME);
						// On a parse failure the date stays null and the row is still stored with
						// a null date.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						Date date = null;

						try
						{
							date = formatter.parse(dateTime);
						}
						catch (ParseException e)
						{
							Log.e(TAG,
									"Unexpected results: can not be converted to DATE!");
						}

						String nodeName = terminal.getString(TAG_NODE_NAME);
						String terminalName = terminal
								.getString(TAG_TERMINAL_NAME);

						// A unit that fails to parse stays 0, and setUnit shows it as "?".
						int unit = 0;
						try
						{
							unit = Integer.valueOf(terminal.getString(TAG_UNIT));
						}
						catch (Exception e)
						{
							Log.e(TAG,
									"Unexpected results: can not be converted to INT!");
						}

						String ave = terminal.getString(TAG_AVE);
						String min = terminal.getString(TAG_MIN);
						String max = terminal.getString(TAG_MAX);
						String raw = terminal.getString(TAG_RAW);

						// Set default value for min, ave, max, raw
						double minValue = Double.MAX_VALUE;
						double aveValue = Double.MAX_VALUE;
						double maxValue = Double.MAX_VALUE;
						double rawValue = Double.MAX_VALUE;

						try
						{
							minValue = Double.valueOf(min);
						}
						catch (Exception e)
						{
						}

						try
						{
							aveValue = Double.valueOf(ave);
						}
						catch (Exception e)
						{
						}

						try
						{
							maxValue = Double.valueOf(max);
						}
						catch (Exception e)
						{
						}

						try
						{
							rawValue = Double.valueOf(raw);
						}
						catch (Exception e)
						{
						}

						ProcessedData procData = new ProcessedData();

						procData.setTerminalId(termID);
						procData.setDate(date);
						procData.setNodeName(nodeName);
						procData.setTName(terminalName);
						procData.setUnit(unit);
						procData.setMin(minValue);
						procData.setAve(aveValue);
						procData.setMax(maxValue);
						procData.setRaw(rawValue);

						// One row is inserted per terminal per date; duplicates do not build up
						// across reloads because LoadDataTask deletes all processed rows first.
						db.insertOyasaiProcessedData(procData);
					}
				}
			}
			catch (JSONException e)
			{
				// A JSON error ends both loops; rows inserted before it stay in the database.
				e.printStackTrace();
			}
		}
		else
		{
			// this runs in the background task, so the toast is shown from the main thread
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), "Couldn't get any data from the url",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/*
	 * Collect real data. A. Collect real data B. Add the data times to
	 * mEndDates C. Format real data from JSON object to RealData and save to
	 * the database
	 */
	private void processRealDataRequest()
	{
		// The response is a JSON object keyed by terminal id, each value holding that terminal's
		// latest reading.
		ServiceHandler sh = new ServiceHandler();
		Log.d("PlaceholderFragment", "real URL: " + PRO_LINK_REAL);
		// Making a request to url and getting JSON response
		String jsonStr = sh.makeServiceCall(PRO_LINK_REAL, 1);

		if (jsonStr != null)
		{
			try
			{
				JSONObject jsonObj = new JSONObject(jsonStr);

				JSONArray terminals = jsonObj.names();

				for (int j = 0; j < jsonObj.length(); ++j)
				{
					String terminalID = terminals.getString(j);
					int termID = Integer.valueOf(terminalID);
					JSONObject terminal = jsonObj
							.getJSONObject(terminalID);

					String dateTime = terminal.getString(TAG_DATE_TIME);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					Log.d("PlaceholderFragment", j + ". date = " + dateTime);

					Date date = null;

					try
					{
						date = formatter.parse(dateTime);
						// Add the dates to the global mEndDates, using to get
						// the latest date
						mEndDates.add(date);
					}
					catch (ParseException e)
					{
					}

					// Same Double.MAX_VALUE marker as in the processed data when the value cannot
					// be parsed.
					double value = Double.MAX_VALUE;
					try
					{
						value = Double.valueOf(terminal.getString(TAG_VALUE));
					}
					catch (Exception e)
					{
					}

					RealData realData = new RealData();

					realData.setId(termID);
					realData.setDate(date);
					realData.setNodeName(terminal.getString(TAG_NODE_NAME));
					realData.setTName(terminal.getString(TAG_TERMINAL_NAME));
					// As in the processed data, a unit that fails to parse stays 0.
					int unit = 0;
					try
					{
						unit = Integer.valueOf(terminal.getString(TAG_UNIT));
					}
					catch (Exception e)
					{
					}
					realData.setUnit(unit);
					realData.setValue(value);

					// If the data doesn't exist in db, insert the data else
					// update existing data
					if (!db.existsRealData(terminalID))
					{
						// Insert or update keyed on terminal id keeps a single real-data row per
						// terminal, and real data is never deleted between loads.
						db.insertOyasaiRealData(realData);
						Log.d("PlaceholderFragment", "insert data with id "
								+ terminalID);
					}
					else
					{
						db.updateOyasaiRealData(realData, termID);
						Log.d("PlaceholderFragment", "update data with id "
								+ termID);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// this runs in the background task, so the toast is shown from the main thread
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), "Couldn't get any data from the url",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Set the value of the unit in dashboard header view
	public void setUnit(int unit)
	{
		// Only unit codes 1, 3, 4 and 19 have labels; any other code, including the 0 used for
		// unparsed units, shows "?".
		String stringUnit = "?";
		switch (unit)
		{
		case 1:
			stringUnit = "°C";
			break;
		case 3:
			stringUnit = "%";
			break;
		case 4:
			stringUnit = "%RH";
			break;
		case 19:
			stringUnit = "PPM";
			break;
		}
		minValueUnit.setText(stringUnit);
		aveValueUnit.setText(stringUnit);
		maxValueUnit.setText(stringUnit);
	}

	/**
	 * Set textview value based on data selected
	 */
	public void setTerminalChanges(ProcessedData procData, RealData realData)
	{
		// A processed row takes precedence; with only real data the statistics show "-"; if both
		// are null the header is left as it was.
		Log.d("PlaceholderFragment", "terminal changed");

		if (procData != null)
		{
			// String.format uses the default locale here, so the decimal separator follows the
			// device settings.
			minValueText.setText(String.format("%.2f", procData.getMin()));
			aveValueText.setText(String.format("%.2f", procData.getAve()));
			maxValueText.setText(String.format("%.2f", procData.getMax()));
			setUnit(procData.getUnit());
			terminalName.setText(procData.getTName());
			nodeName.setText(procData.getNodeName());
		}
		else if (realData != null)
		{
			minValueText.setText("-");
			aveValueText.setText("-");
			maxValueText.setText("-");
			setUnit(realData.getUnit());
			terminalName.setText(realData.getTName());
			nodeName.setText(realData.getNodeName());
		}
	}

	/**
	 * Inside the pattern, "%20" is not a date letter and is copied literally, giving a URL-encoded
	 * space between the date and the time.
	 */
	private String getDateTime_url(Date date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd%20HH:mm:ss", Locale.getDefault());
		return dateFormat.format(date);
	}

	/**
	 * Rebuilds the in-memory maps and every per-terminal view from the database after LoadDataTask
	 * has written to it.
	 */
	private class LoadDbData extends AsyncTask<Void, Void, Void>
	{
		/**
		 * A dialog separate from the fragment's pDialog field, so the two tasks' dialogs do not
		 * replace each other.
		 */
		private ProgressDialog pDialog;
		/**
		 * Distinct dates across all terminals, giving every chart one shared, sorted date axis.
		 */
		private Set<Date> dateSet = new HashSet<Date>();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// get all real data records from sqlite database
			db = new OyasaiDataSQLiteHelper(getActivity());
			realDataArray = (ArrayList<RealData>) db.getAllRealData();

			// get all processed data records from sqlite database
			processedDataMap = new SparseArray<HashMap<Date, ProcessedData>>();

			// Giving each terminal an empty map first lets the chart step below test size() to
			// tell terminals without processed data.
			for (int i = 0; i < realDataArray.size(); ++i)
				processedDataMap.append(realDataArray.get(i).getId(),
						new HashMap<Date, ProcessedData>());

			ArrayList<ProcessedData> procDataArray = (ArrayList<ProcessedData>) db
					.getAllProcessedData();

			for (int i = 0; i < procDataArray.size(); ++i)
			{
				ProcessedData procData = procDataArray.get(i);
				// If a terminal has two rows with the same date, the later one in the list
				// replaces the earlier one in the map.
				processedDataMap.get(procData.getTerminalId()).put(
						procData.getDate(), procData);
				dateSet.add(procData.getDate());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			dateArrays = new Date[dateSet.size()];
			int index = 0;
			for (Date aDate : dateSet)
				dateArrays[index++] = aDate;
			// The dates are sorted ascending, so the last element is the newest date, which the
			// header uses to pick each terminal's min, ave and max. With no processed row loaded
			// there is none, and the header shows "-".
			Arrays.sort(dateArrays);
			newestDate = dateArrays.length > 0 ? dateArrays[dateArrays.length - 1] : null;
			// Add thermometers' views & chart views into the container
			for (int i = 0; i < realDataArray.size(); ++i)
			{
				// One thermometer per terminal, with its hand set to the terminal's current
				// reading.
				ThermometerPart thermometerPart = new ThermometerPart(
						getActivity());

				thermometerPart.getThermometer().setHandPosition(
						(float) realDataArray.get(i).getValue());
				// Tapping the thermometer advances cyclically through the terminals: with three
				// terminals, position 2 wraps to 0.
				thermometerPart.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.d("PlaceholderFragment", "call thermometer click");
						// Get next position
						++currentPosition;
						if (currentPosition >= realDataArray.size())
							currentPosition = 0;

						mThermometerPartLayout.removeAllViews();
						mThermometerPartLayout
								.addView(thermometerContainer
										.get(realDataArray
												.get(currentPosition)
												.getId()));

						// Gives null when this terminal has no row at newestDate (or newestDate is
						// null); setTerminalChanges then falls back to the real data and shows
						// dashes.
						ProcessedData procData = processedDataMap.get(
								realDataArray.get(currentPosition).getId()).get(
								newestDate);
						RealData realData = realDataArray.get(currentPosition);

						setTerminalChanges(procData, realData);
						EasyTracker
								.getInstance(getActivity())
								.send(MapBuilder
										.createEvent("ui_action",
												"button_press",
												"Show Terminal",
												(long) currentPosition).build());
					}
				});
				thermometerContainer.append(realDataArray.get(i).getId(),
						thermometerPart);

				// Check if there is process data for this terminal
				if (processedDataMap.get(realDataArray.get(i).getId()).size() != 0)
				{
					LinearChartPart lineChart = null;
					// The chart receives this terminal's map together with the shared dateArrays,
					// so all charts span the same dates.
					lineChart = new LinearChartPart(getActivity(),
							processedDataMap.get(realDataArray.get(i)
									.getId()), dateArrays);

					lineChart.setClickable(true);
					lineChart.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Log.d("PlaceholderFragment",
									"call linearChart click");
							// Get next position
							++currentPosition;
							if (currentPosition >= realDataArray.size())
								currentPosition = 0;

							mLinearChartPartLayout.removeAllViews();
							mLinearChartPartLayout
									.addView(chartContainer
											.get(realDataArray
													.get(currentPosition)
													.getId()));

							ProcessedData procData = processedDataMap.get(
									realDataArray.get(currentPosition).getId())
									.get(newestDate);
							RealData realData = realDataArray
									.get(currentPosition);

							setTerminalChanges(procData, realData);
							EasyTracker
									.getInstance(getActivity())
									.send(MapBuilder
											.createEvent("ui_action",
													"button_press",
													"Show Terminal",
													(long) currentPosition)
											.build());
						}
					});
					chartContainer.append(realDataArray.get(i).getId(),
							lineChart);
				}
				else
				{
					// No processed data: show a chart with a single empty entry
					ProcessedData tmpProc = new ProcessedData();
					// Raw uses the same Double.MAX_VALUE marker as an unparsed field; the entry is
					// dated now, and its other fields keep the defaults of a new ProcessedData.
					tmpProc.setRaw(Double.MAX_VALUE);
					Calendar c = Calendar.getInstance();
					Date tmpDate = new Date(c.getTimeInMillis());
					Date[] tmpDateArr = new Date[1];
					tmpDateArr[0] = tmpDate;
					HashMap<Date, ProcessedData> tmpHash = new HashMap<Date, ProcessedData>();
					tmpHash.put(tmpDate, tmpProc);
					LinearChartPart lineChart = null;
					lineChart = new LinearChartPart(getActivity(),
							tmpHash, tmpDateArr);

					lineChart.setClickable(true);
					// Same cyclic advance as the other chart listener, but this one sends no
					// analytics event.
					lineChart.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Log.d("PlaceholderFragment",
									"call linearChart click");
							// Get next position
							++currentPosition;
							if (currentPosition >= realDataArray.size())
								currentPosition = 0;

							mLinearChartPartLayout.removeAllViews();
							mLinearChartPartLayout
									.addView(chartContainer
											.get(realDataArray
													.get(currentPosition)
													.getId()));

							ProcessedData procData = processedDataMap.get(
									realDataArray.get(currentPosition).getId())
									.get(newestDate);
							RealData realData = realDataArray
									.get(currentPosition);

							setTerminalChanges(procData, realData);
						}
					});
					chartContainer.append(realDataArray.get(i).getId(),
							lineChart);
				}
			}

			// With no terminals loaded, both layouts and the header stay as they were.
			if (realDataArray.size() != 0)
			{
				// Display restarts at the first terminal after each reload, in both views.
				currentPosition = 0;
				mThermometerPartLayout.removeAllViews();
				mThermometerPartLayout.addView(thermometerContainer
						.get(realDataArray.get(currentPosition).getId()));
				mLinearChartPartLayout.removeAllViews();
				mLinearChartPartLayout.addView(chartContainer
						.get(realDataArray.get(currentPosition).getId()));

				ProcessedData procData = processedDataMap.get(
						realDataArray.get(currentPosition).getId()).get(
						newestDate);
				RealData realData = realDataArray.get(currentPosition);

				setTerminalChanges(procData, realData);
			}
		}
	}

	/*
	 * Load real data and then process data, update the database local
	 * connection.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Divisor for the progress steps: the step values 0, 2, 5 and 6 become 0%, 20%, 50% and
		 * 60%, and the dialog is dismissed without reaching 100%.
		 */
		private static final int TASK_NUM = 10;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Please wait...");
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setMax(100);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			int progress = 0;

			updateProgress(progress++);

			// Delete all processed data in database
			ArrayList<ProcessedData> processedDataArray = (ArrayList<ProcessedData>) db
					.getAllProcessedData();

			for (int i = 0; i < processedDataArray.size(); ++i)
			{
				ProcessedData procData = processedDataArray.get(i);
				db.deleteOyasaiProcessedData(procData.getId());
			}

			Log.d(TAG, "sensor-data.example data deleted");

			updateProgress(++progress);

			// Real data runs first because it both updates each terminal's row and supplies the
			// timestamps that decide the processed-data window.
			processRealDataRequest();

			updateProgress(progress += 3);

			// Get the latest date, set the date range for process data request
			// Process data from the last three hours
			Collections.sort(mEndDates);
			// Real data must be stored first because processRealDataRequest fills mEndDates, and
			// this range is taken from it. With no parsed date yet there is no range to ask for.
			// Since it is never cleared, the end date is the latest date seen in any load of this
			// fragment.
			if (mEndDates.isEmpty())
				return null;
			Date end_date = mEndDates.get(mEndDates.size() - 1);
			// Example: an end time of 20:45:00 gives a start of 17:45:00.
			Date start_date = new Date(end_date.getTime() - 3 * HOUR);

			Log.d(TAG, "start date = " + getDateTime_url(start_date));
			Log.d(TAG, "end date = " + getDateTime_url(end_date));

			// The processed request appends this string to its base URL; because the field is
			// static, it replaces the range for every instance.
			PRO_LINK_DATE_RANGE = "&startDatetime="
					+ getDateTime_url(start_date) + "&endDatetime="
					+ getDateTime_url(end_date);

			updateProgress(++progress);

			processProcessedDataRequest();

			return null;
		}

		public void updateProgress(int progress)
		{
			// The float division avoids integer truncation: step 5 gives 5 / 10.0 * 100 = 50.
			int percent = (int) (progress / (float) TASK_NUM * 100);
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... value)
		{
			super.onProgressUpdate(value);
			// Runs on the UI thread, so the dialog may be updated here but not from
			// doInBackground.
			pDialog.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			if (pDialog.isShowing())
				pDialog.dismiss();
			mPullRefreshScrollView.onRefreshComplete();
			// The database reload starts only after the fetch has finished, and it runs even when
			// the fetch failed, in which case it shows whatever is stored.
			new LoadDbData().execute();
		}
	}
}
