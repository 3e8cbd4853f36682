/*
 * Binds contact rows from a Cursor the same way as the home list, but builds its ContactBean list
 * and letter-to-first-row map before the constructor returns, then hands the map to the
 * QuickAlphabeticBar. bindView takes name, number and photo from the prebuilt list for cursor
 * positions below ten when the cursor had more than ten rows, and reads the cursor otherwise. The
 * first cursor read clears the static isNeedCheckData flag, which every instance of this class
 * shares, so later binds read the cursor until the constructor or setCheckData sets it again.
 * Because the build loop runs on the constructing thread, it ends before any bind, and no lock
 * guards the cursor.
 */
package com.garsaria.view.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.bean.ContactBean;
import com.garsaria.util.ContactNameUtil;
import com.garsaria.util.OtherUtils;
import com.garsaria.view.ui.QuickAlphabeticBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactSearchCursorAdapter extends CursorAdapter { 
	private List<Integer> contactIds;
	private List<ContactBean> mContactBeanList = new ArrayList<ContactBean>();
    private LayoutInflater mInflater;
  	/**
  	 * Maps a section letter to the cursor position of its first row, keeping the first position
  	 * seen for each letter.
  	 */
  	private HashMap<String, Integer> mAlphaIndexer; 
  	/**当前右侧A-Z字符索引（如有则添加#号索引）*/  
    private String[] mSections;   
  	
    /**初始化小于10时要检查的状态*/  
    private static boolean isNeedCheckData = true; 
    
    /**
     * Collects contact ids of rows bound from the list; a row bound twice adds its id twice.
     */
    private List<Integer> ids;
    private int bindViewIndex = 0;
    /**
     * Row count at construction; with ten or fewer rows every bind reads the cursor.
     */
    private int mContactSize = 0;
    
    private Context mContext;

    public ContactSearchCursorAdapter(Context context, final Cursor cursor, final QuickAlphabeticBar alpha) {
        super(context, cursor); 
        mContext = context;
        mInflater = LayoutInflater.from(context); 
       
        mAlphaIndexer = new HashMap<String, Integer>(); 
        mCursor = cursor;  
        mContactSize = cursor.getCount();
        // Placeholder sized to the row count until the loop replaces it with the sorted section
        // letters.
        mSections = new String[mContactSize];  
        ids = new ArrayList<Integer>();
        // Resets the flag shared by all instances, so this adapter starts on the list path.
        isNeedCheckData = true;
        // 初始化 Cursor 数据
		final int size = cursor.getCount();//cursor.getCount()
 		
		// Builds the bean list and the letter index on the calling thread, so the list is
		// complete before any bind runs.
		new Thread(){
			@Override
			public void run() {
				contactIds = new ArrayList<Integer>();
				// Leaves the cursor on its last row; CursorAdapter's getView moves it to each
				// bound position before bindView runs.
				for (int i = 0; i < size; i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);//1
					// Spaces are stripped from the number. A null number column stays null.
					String number = cursor.getString(2) == null ? null : cursor.getString(2).replace(" ", "");;//2
					String sortKey = "#";
					// An empty or null name keeps the "#" key; otherwise only the first character
					// of the name is used.
					if (!TextUtils.isEmpty(name)) {//name不为空
						sortKey = ContactNameUtil.getPinyinByWord(name.substring(0, 1));
					}  						  
					// Same column indexes bindView reads from the cursor, so both paths give the
					// same values.
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);//5
					String lookUpKey = cursor.getString(6);//6
					 
					ContactBean contactBean = new ContactBean();
					contactBean.setDisplayName(name); 
					contactBean.setPhoneNum(number);  
					contactBean.setContactId(contactId);  
					contactBean.setPhotoId(photoId); 
					contactBean.setLookUpKey(lookUpKey); 
					
					contactBean.setSortKey(sortKey);
					
					// Only the first row for each letter is kept; e.g. sort keys "A", "A", "B" at
					// rows 0 to 2 give {A=0, B=2}.
					String s = getAlpha(sortKey);
					if (!mAlphaIndexer.containsKey(s)) {  
		                    mAlphaIndexer.put(s, i);   
		            } 
					
					mContactBeanList.add(contactBean);
				}
				
				// The sort puts "#" ahead of the letters because its character code is lower.
				Set<String> sectionLetters = mAlphaIndexer.keySet(); 
	            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);   
	            Collections.sort(sectionList);  
	            mSections = new String[sectionList.size()];  
	            sectionList.toArray(mSections); 
	            
	            // Called before the constructor returns, so the bar has the complete map from the
	            // start.
	            alpha.setAlphaIndexer(mAlphaIndexer);
			};
		}.run();
    } 
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;  
        view = mInflater.inflate(R.layout.contact_home_list_item, null); 
        return view;
    }
 
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	ImageView qcb = (ImageView) view.findViewById(R.id.qcb);
    	TextView view1 = (TextView) view.findViewById(R.id.alpha); 
    	TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView numberView = (TextView) view.findViewById(R.id.number);
		Button dialBtn = (Button) view.findViewById(R.id.dialBtn);
		 
		String name; 
		String number;
		Long photoId = 0L; 
		int contactId = 0;
		final String clickNumber;
		
		// Uses the list for the first ten rows when there are more than ten contacts. The bean is
		// picked by the row's cursor position.
		if(cursor.getPosition() < 10 && isNeedCheckData && mContactSize > 10){//加载前10个
			// The loop above added one bean per cursor row and this class has no list setter, so a
			// position below ten with more than ten rows always has a bean.
			ContactBean contactBean = mContactBeanList.get(cursor.getPosition()); 
			name = contactBean.getDisplayName();
			number = contactBean.getPhoneNum();
			photoId = contactBean.getPhotoId();
			contactId = contactBean.getContactId();
			ids.add(contactBean.getContactId());
		}else{
			// Once cleared, every later bind in any instance reads the cursor, positions below ten
			// included, until the flag is set again.
			isNeedCheckData = false;//将状态设为false之后获取全部的
			contactId = cursor.getInt(4);
			name = cursor.getString(1);//1
			number = cursor.getString(2) == null ? null : cursor.getString(2).replace(" ", "");//2
			photoId = cursor.getLong(5);
			contactId = cursor.getInt(4);
		}
		clickNumber = number; 
		bindViewIndex ++;
		
		nameView.setText(name);
		numberView.setText(number);
		// A photo id of 0 shows the bundled avatar; any other value loads the photo through the
		// contact id.
		if(0L == photoId){
		  qcb.setImageResource(R.drawable.touxiang);
		}else{ 
		  Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		  InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
		  Bitmap contactPhoto = BitmapFactory.decodeStream(input); 
		  qcb.setImageBitmap(contactPhoto);
		}
		
		// Replaced on every bind, so a recycled row dials its current number.
		dialBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {  
				OtherUtils.startCallService(mContext,clickNumber);
			} 
		});
    }
    
    /**
     * Returns "#" for null or blank input, otherwise the first character upper-cased; e.g. "li"
     * gives "L".
     */
    public static String getAlpha(String str) {   
        if (str == null) {   
            return "#";   
        }   
        if (str.trim().length() == 0) {   
            return "#";   
        }   
        return str.substring(0, 1).toUpperCase();   
    }
 
	/**
	 * 设置要检查数据的状态
	 */
	public void setCheckData(boolean isCheck) {
		// Writes the static field, so it affects every instance of this adapter.
		isNeedCheckData = isCheck;
	} 
}
