/*
 * Binds message rows from a cursor into a list, but only when the cursor code is "tblMessages";
 * any other code leaves each row unbound. For each row, bindView reads the message columns and
 * peeks at the previous cursor row through GetPreviousDate to decide whether to show a day header.
 * It then stores the message fields as view tags and wires three listeners. The checkbox and
 * header listeners call back into the fragment, which must be an ActivityStatsFragDetails, to save
 * selections or hide the keyboard, and a row tap opens a dialog built from the tags. At each
 * stage, exceptions are logged rather than thrown.
 */
package com.norledex.mdm.controller;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.presentation.ActivityStatsFragDetails;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomCursorAdapterNotes extends SimpleCursorAdapter implements SectionIndexer
{
	private static String TAG = "CustomCursorAdapterNotes";
	
	Context mContext = null;
	Activity mAct = null;
	private Fragment mFrag = null;
	private String mFromType = "";
	Cursor curALL = null;
	/**
	 * Selects the binding path: only "tblMessages", compared ignoring case, produces a bound row.
	 */
	String mCursorCode = "";
	/**
	 * When this equals "selectall" ignoring case, each bound row is checked and reported to the
	 * fragment as selected.
	 */
	String mFrom = "";
	boolean mShowCheckboxes = false;
	
	private int mRowLayoutID = 0;
	/**
	 * Today's and yesterday's dates, computed once in the constructor; header dates are matched
	 * against them to show "Today" or "Yesterday".
	 */
	private String strToday = "";
	private String strYesterday = "";
	/**
	 * Parses month-day-year date strings into Date values so that consecutive rows can be compared
	 * by day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
	
	public CustomCursorAdapterNotes(Context context, Activity act, Fragment frag, String fromType, int layout, Cursor c, 
							String strCode, String strUserID, String[] from, int[] to, String strFrom, boolean showCheckboxes)
	{
	  super(context, layout, c, from, to);
	  
	  mContext  		= context;
	  mAct = act;
	  mFrag = frag;
	  mFromType = Utils.cStr(fromType);
	  curALL 			= c;
	  mCursorCode 		= Utils.cStr(strCode);  
	  mFrom = Utils.cStr(strFrom);
	  mShowCheckboxes = showCheckboxes;
	  mRowLayoutID = layout;
	  
	  strToday = Utils.GetDeviceDate_MMDDYYYY(0L);
	  strYesterday = Utils.GetDeviceDate_Yesterday_MMDDYYYY();
	  
	}
	
	/**
	 * Returns the layout given to the constructor, or R.layout.rownote when that id is zero or
	 * negative.
	 */
	private int GetRowLayoutID()
	{
		if (mRowLayoutID > 0)
		{
			return mRowLayoutID;
		}
		else 
		{
			return R.layout.rownote;
		
		}
	}
	
	@Override
	public void changeCursor(Cursor cursor) 
	{
		// Swapping cursors is wrapped so that a failure is logged instead of propagating to the
		// caller.
		try
		{
			super.changeCursor(cursor);	
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "changeCursor", ex);
		}
	}
	
	@Override
	public void bindView(final View view, final Context context, final Cursor cursor)
	{	
		TextView txtName = null;			
		ImageView imgIcon = null;
		CheckBox chkRow = null;
		final LinearLayout linearDate;
		LinearLayout linearInfo;
		TextView txtDate;
		
		final String rowid;			
		String subject = "";
		String body = "";
		String sentDateTime = "";
		String sentDate = "";
		String sentFrom = "";
		String milli = "";
		int msg_counter = 0;
		String orderid = "";
		String currentDate = "";
		String previousDate = "";
		
		Date previous_Date = null;
		Date current_Date = null;
		
		try 
		{
			// getColumnIndex returns -1 when the column is absent, so cursors without an _id
			// column are skipped before any view lookup.
			if (cursor.getColumnIndex("_id") < 0)
			{
				return;
			}
			
			if (mContext == null)
			{
				mContext = Utils.GetContext(null);
			}
			
			imgIcon = (ImageView) view.findViewById(R.id.icon);
			txtName = (TextView) view.findViewById(R.id.txtName);			
			chkRow = (CheckBox) view.findViewById(R.id.chkRow);
			linearDate = (LinearLayout) view.findViewById(R.id.linearDate);
			linearInfo = (LinearLayout) view.findViewById(R.id.linearInfo);
			txtDate = (TextView) view.findViewById(R.id.txtDate);
			
			if (mCursorCode.equalsIgnoreCase("tblMessages")) 
			{					
				rowid = Utils.cStr(cursor.getString(cursor.getColumnIndex("_id")));	
				orderid = Utils.cStr(cursor.getString(cursor.getColumnIndex("orderid")));
				subject = Utils.cStr(cursor.getString(cursor.getColumnIndex("subject")));
				body = Utils.cStr(cursor.getString(cursor.getColumnIndex("body")));
				sentDateTime = Utils.cStr(cursor.getString(cursor.getColumnIndex("sentdatetime")));
				sentFrom = Utils.cStr(cursor.getString(cursor.getColumnIndex("sentfrom")));
				milli = Utils.cStr(cursor.getString(cursor.getColumnIndex("msgsentmilli")));				
				msg_counter = Utils.cInt(cursor.getInt(cursor.getColumnIndex("msgcounter")));
				
				// Strips a "sent:" prefix in three casings, so "Sent:abc" becomes "abc"; this text
				// is what the row's extra line shows and what the dialog receives.
				sentDate = Utils.cStr(sentDateTime.replace("sent:", "").replace("Sent:", "").replace("SENT:", ""));
				
				Utils.Log(TAG, "Row id = " + rowid + ". msg_counter = " + msg_counter + ". msg_orderid = " + orderid +  
								". date = " + sentDate + ". from = " + sentFrom + ". milli = " + milli + 
								". msg_subject = " + subject + ". msg_body = " + body);
				
				// Rows with no id, or with both subject and body empty, return here and leave the
				// row view as it was last bound.
				if (rowid.equals("")) 
				{
					return;
				}
				
				if ((subject + body).equals(""))	
				{					
					return;
				}
				
				currentDate = Utils.GetDeviceDate_MMDDYYYY(Utils.cLong(milli));				
				// The header decision compares this row's day with the previous row's; the
				// previous date is empty for the first row.
				previousDate = GetPreviousDate(cursor);				

				previous_Date = previousDate.equals("") ? null : sdf.parse(previousDate);
				// Empty strings stay null rather than being parsed. With an empty previous date
				// the condition below short-circuits before compareTo, so the first row always
				// gets a header.
				current_Date = currentDate.equals("") ? null : sdf.parse(currentDate);
				
				// show the date header only when the date differs from the previous row
				if (previousDate.equals("") || previous_Date.compareTo(current_Date) != 0)
				{					
					linearDate.setVisibility(View.VISIBLE);
					linearDate.setBackgroundColor(linearDate.getResources().getColor(R.color.whitesmoke));
													
					txtDate.setText(currentDate);									
					// Today and yesterday are replaced with words; any other day shows the date
					// string itself.
					if (currentDate.equalsIgnoreCase(strToday))
					{
						txtDate.setText("Today");
					}
					else if (currentDate.equalsIgnoreCase(strYesterday))
					{
						txtDate.setText("Yesterday");
					}										
				}
				else
				{
					// Hidden headers also get their text cleared and a white background, because
					// recycled views keep whatever the previous binding set.
					linearDate.setVisibility(View.GONE);
					linearDate.setBackgroundColor(linearDate.getResources().getColor(R.color.white));
					
					txtDate.setText("");	
				}
								
				// Tapping the header hides the keyboard from the fragment's search field; for any
				// other fragment type the cast fails and the failure is only logged.
				linearDate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{	
							Utils.HideKeyBoard(((ActivityStatsFragDetails)mFrag).txtSearch, mContext, mAct);
						}
						catch(Exception ex)
						{
							Utils.LogError(TAG, "linearDate_Click", ex);
						}
					}
		        });
								
				// The header and the info block are both forced to the full screen width, and one
				// LayoutParams object is shared by the two views.
				int screenwidth = Utils.GetScreenWidth(mContext);
				TableRow.LayoutParams lp = null;
				
				lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.width = screenwidth;
				linearDate.setLayoutParams(lp);
				linearInfo.setLayoutParams(lp);
				
				// A fresh LayoutParams is made for the date text so that its wrap-content size
				// does not alter the shared width params above.
				lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
								
				txtDate.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				txtDate.setPadding(4, 6, 4, 6);
				txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_small(mContext));								
				txtDate.setTextColor(txtDate.getResources().getColor(R.color.textcolor));
				txtDate.setLayoutParams(lp);
				txtDate.setTypeface(txtDate.getTypeface(), Typeface.NORMAL);
				
				// Row id and order id are tagged on both the checkbox and the row, keyed by string
				// resource ids. The row click listener reads the msg_ tags back, so they must be
				// set on every bind.
				chkRow.setTag(R.string.rowid, rowid);
				chkRow.setTag(R.string.category, orderid);
				
				view.setTag(R.string.rowid, rowid);
				view.setTag(R.string.category, orderid);
				
				view.setTag(R.string.msg_orderid, orderid);
				view.setTag(R.string.msg_subject, subject);
				view.setTag(R.string.msg_body, body);
				view.setTag(R.string.msg_sentdatetime, sentDate);
				view.setTag(R.string.msg_sentfrom, sentFrom);
				view.setTag(R.string.msg_counter, Utils.cStr(msg_counter));
				
				// The old listener is removed before setChecked; otherwise rebinding a recycled
				// row would report the new checked state under the previous row's id. A fresh
				// listener is attached further down.
				chkRow.setOnCheckedChangeListener(null);
				if (mShowCheckboxes)
				{
					chkRow.setVisibility(View.VISIBLE);
					
					// In select-all mode each row is checked and saved as it is bound, so only
					// rows the list actually binds get recorded. In other modes every bind starts
					// unchecked.
					if (mFrom.equalsIgnoreCase("selectall"))
					{
						chkRow.setChecked(true);						
						((ActivityStatsFragDetails)mFrag).SaveSelection("selectall", rowid, true);
					}
					else
					{
						chkRow.setChecked(false);
					}
					
				}
				else
				{
					chkRow.setVisibility(View.GONE);
				}
				
				// An empty subject, or one equal to the emergency-notification heading text, is
				// replaced by the body for display; the tag keeps the original subject.
				if (subject.equals("") || subject.equalsIgnoreCase(Text.getResourceText(R.string.emergencyNotificationHead)))
				{
					subject = body;
				}
				
			}
			else
			{
				return;
			}
			
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "bindView", ex);
			return;
		}
		
		try
		{
			// Truncation with limit L works as follows. Rows with a counter over 1 allow L+5
			// characters before cutting to L+4 plus "..", and other rows allow L+1 before cutting
			// to L plus "..". With L of 20, a 30-character subject becomes 22 characters, or 26
			// before the count suffix when the counter is 3.
			if (msg_counter > 1)
			{
				if (subject.length() > (Constants.UITextDisplayLimit+5) )
				{
					subject = subject.substring(0,Constants.UITextDisplayLimit+4) + "..";
				}
				
			}
			else
			{
				if (subject.length() > (Constants.UITextDisplayLimit+1) )
				{
					subject = subject.substring(0,Constants.UITextDisplayLimit) + "..";
				}
			}
		}
		catch (Exception ex)
		{
			// A failure here leaves the subject untrimmed, and binding continues.
			Utils.LogError(TAG, "length_check", ex);
		}
		
		try 
		{
			
			if (msg_counter > 1)
			{
				// Grouped messages show their count; for example, a counter of 3 appends " (3)".
				subject = subject + " (" + Utils.cStr(msg_counter) + ")";
			}
						
			try
			{
				// Part of this styling is redone below, where padding becomes 4,2,4,2 and the
				// params gain vertical centring; those later values are the ones that stay.
				TableRow.LayoutParams lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0.70f);
				txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				txtName.setPadding(4, 4, 4, 4);
				txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(mContext));
				txtName.setTextColor(txtName.getResources().getColor(R.color.textcolor));
				txtName.setLayoutParams(lp);
				txtName.setText(subject);				
			}
			catch (Exception ex)
			{
				Utils.LogError(TAG, "GetStyledString", ex);
			}
			
			try
			{
				// The extra row and its text view are both null-checked, so layouts without them
				// still bind.
				TableRow tableRow = (TableRow) view.findViewById(R.id.trExtra);
				if (tableRow != null)
				{
					tableRow.setVisibility(View.VISIBLE);
				}
				
				TextView txtExtra = (TextView) view.findViewById(R.id.txtExtra);
				if (txtExtra != null)
				{
					TableRow.LayoutParams lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0.70f);					
					txtExtra.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// Indents the sent date past the 32dp icon, and also past the checkbox when
					// checkboxes show. At a density of 2, 32dp is 64px, giving 158px or 74px.
					if (mShowCheckboxes)
					{
						txtExtra.setPadding(UI.dpToPx(32, mContext) * 2 + 30, 4, 4, 4);
					}
					else
					{
						txtExtra.setPadding(UI.dpToPx(32, mContext) + 10, 4, 4, 4);
					}
					txtExtra.setLayoutParams(lp);
					txtExtra.setText(sentDate);
				}
			}
			catch (Exception ex)
			{
				Utils.LogError(TAG, "GetStyledString", ex);
			}
			
			TableRow.LayoutParams lp = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0.70f);						
			lp.gravity = Gravity.CENTER_VERTICAL;
			
			TableRow.LayoutParams chkLp = new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			chkLp.gravity = Gravity.CENTER_VERTICAL;
			// Gives the checkbox a fixed 45dp width, converted to pixels for this context.
			chkLp.width = UI.dpToPx(45, context);			
			chkLp.setMargins(0, 2, 0, 2);					
			chkRow.setLayoutParams(chkLp);
						
			txtName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtName.setPadding(4, 2, 4, 2);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(mContext));
			txtName.setTextColor(txtName.getResources().getColor(R.color.textcolor));
			txtName.setLayoutParams(lp);
					
			imgIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mail));
			imgIcon.setMaxWidth(UI.dpToPx(32, mContext));
			imgIcon.setPadding(8, 4, 10, 4);
						
			// This listener is attached only after the checked state is set, so it reports user
			// toggles rather than the binding itself; rowid is captured per bind.
			chkRow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
					try
					{
						((ActivityStatsFragDetails)mFrag).SaveSelection("row", rowid, isChecked);
					} 
					catch(Exception ex)
					{
						Utils.LogError(TAG, "RowCheck_GO", ex);
					}
	            }
	        });
						
			// The dialog content is read from the tapped view's tags, so it reflects the most
			// recent bind of that view. The activity must be a FragmentActivity.
			view.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {

					try
					{
						DialogUtils.showEmergencyNotificationDialogFragment((FragmentActivity)mAct, TAG, 
								Utils.cStr(v.getTag(R.string.msg_subject)), Utils.cStr(v.getTag(R.string.msg_body)), 
								Utils.cStr(v.getTag(R.string.msg_sentfrom)), 
								Utils.cStr(v.getTag(R.string.msg_sentdatetime)), Utils.cStr(v.getTag(R.string.msg_orderid)));
					}
					catch (Exception ex) 
					{
						Utils.LogError(TAG, "List_RowClick", ex);
					} 	
					
		        }
		    });
					
		} 
		catch (Exception ex)
		{
			Utils.LogError(TAG, "bindView", ex);
		}
	
	}
	
	/**
	 * Returns the previous row's date string, or an empty string at position 0 or on failure.
	 */
	private String GetPreviousDate(Cursor cursor) 
	{
		String strDate = "";
		
		try
		{
			int iOldPosition = cursor.getPosition();
			if (iOldPosition > 0)
			{
				// The cursor is shared with the adapter, so it is moved back one row to read the
				// date and then forward again to restore the row bindView is on. The inner catch
				// lets the forward move still run if the read fails.
				cursor.moveToPrevious();
				
				try
				{
					String milli = Utils.cStr(cursor.getString(cursor.getColumnIndex("msgsentmilli")));
					strDate = Utils.GetDeviceDate_MMDDYYYY(Utils.cLong(milli));
				}
				catch(Exception ex)
				{
					Utils.LogError(TAG, "GetPreviousDate", ex);
				}
				
				cursor.moveToNext();
			}	
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG, "GetPreviousDat", ex);
		}
		
		return strDate;		
	}
	
	//SectionIndexer Methods
	@Override
	public int getPositionForSection(int section) {
		// All section lookups map to position 0 and getSections returns null, so no section index
		// is offered.
		return 0;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
}
