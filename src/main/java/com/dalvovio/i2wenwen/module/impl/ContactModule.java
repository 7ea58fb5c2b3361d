/*
 * React Native bridge module that gives JS the phone's contacts and opens an SMS compose screen.
 * getContactByPhone checks READ_CONTACTS and, when it is missing, requests it and blocks until
 * MainActivity.mQueueContacts yields the outcome. Contacts are read through the static
 * getAllPhoneContacts, which normalizes numbers and sets each User's index letter. The list is
 * serialized with fastjson, and errors come back as a RequestMSG with code 1.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalvovio.i2wenwen.MainActivity;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.models.User;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class ContactModule extends ReactContextBaseJavaModule {

    ArrayBlockingQueue<String> mQ= new ArrayBlockingQueue<String>(1);
    public Context context;
    public ContactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context=reactContext;
    }
    /**
     * Replies through cb with a JSON string that is either an array of User objects or a
     * RequestMSG object, so JS must check which shape it got.
     */
    @ReactMethod
    public void getContactByPhone(Callback cb) {
        ArrayList<User> users = new ArrayList<>();
        String jsonStr = JSON.toJSONString(users);
        try {
            // Without the permission, it requests it and then waits for the outcome.
            if (ContextCompat.checkSelfPermission(getCurrentActivity(),Manifest.permission.READ_CONTACTS) !=   PackageManager.PERMISSION_GRANTED)
            {
                // requestPermissions returns at once and the grant or denial arrives through the
                // activity's permission result, which is why the next step waits on the queue.
                ActivityCompat.requestPermissions(getCurrentActivity(),new String[]{Manifest.permission.READ_CONTACTS},PubData.ACTION_REQUEST_READCONTACT);
                // blocks until the permission result is posted to the queue
                if (MainActivity.mQueueContacts.take().equals("1"))
                {
                    // Only the exact string "1" taken from the queue counts as a grant; any other
                    // value takes the unauthorized branch.
                    users =getAllPhoneContacts(getCurrentActivity());
                    jsonStr = JSON.toJSONString(users);
                    cb.invoke(jsonStr);
                }
                else
                {
                    RequestMSG msg =new RequestMSG();
                    msg.setCode(1);
                    msg.setMessage(context.getString(R.string.unauthorized));
                    String json = JSON.toJSONString(msg);
                    cb.invoke(json);
                }

            }else
            {
                users =getAllPhoneContacts(getCurrentActivity());
                jsonStr = JSON.toJSONString(users);
                cb.invoke(jsonStr);
            }
        }catch (Exception e)
        {
            // An exception thrown during the check or the read is sent to JS as a RequestMSG with
            // code 1 and the exception text, so JS gets a reply on failure too.
            RequestMSG msg =new RequestMSG();
            msg.setCode(1);
            msg.setMessage(e.toString());
            String json = JSON.toJSONString(msg);
            cb.invoke(json);
            Log.v("联系人获取错误",e.toString());
        }
    }

    /**
     * Walks raw_contacts and, for each contact_id, that contact's data rows: a phone_v2 row sets
     * the number, so with several numbers the last row read wins, and a name row sets the name and
     * index letter. A User is added only when its data query returns a cursor.
     */
    private ArrayList<User> readContact() {
        Activity mainActivity =getCurrentActivity();
        Uri rawContactsUri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri dataUri = Uri.parse("content://com.android.contacts/data");
        ArrayList<User> users = new ArrayList<>();
        ContentResolver resolver =mainActivity.getContentResolver();
        Cursor cursor = resolver.query(rawContactsUri, new String[]{"contact_id"}, null, null, null);

        if(cursor!=null){
            while(cursor.moveToNext()){
                User user=new User();
                String contact_id = cursor.getString(0);
                user.setUserID(contact_id);
                Cursor cursor1 = resolver.query(dataUri, new String[]{"data1", "mimetype"}, "contact_id=?", new String[]{contact_id}, null);
                if(cursor1!=null){
                    while(cursor1.moveToNext()){
                        String data1 = cursor1.getString(0);
                        String mimetype = cursor1.getString(1);
                        if("vnd.android.cursor.item/phone_v2".equals(mimetype)){
                            user.setUserNumber(data1);
                        }else if("vnd.android.cursor.item/name".equals(mimetype)){
                            user.setUserName(data1);
                            String c="#";
                            if (data1.length()>0)
                                c=StringUtils.getAlpha(data1.substring(0,1));
                            user.setFirstC(c.toUpperCase());
                        }
                    }
                    users.add(user);
                    cursor1.close();
                }
            }
            cursor.close();
        }
        return users;
    }

    @ReactMethod
    public void showMsg() {
        Toast.makeText(getCurrentActivity(),"调用原生成功",Toast.LENGTH_LONG).show();
    }
    @ReactMethod
    public void sendMsgToContac(String phone,String msg,Callback cb) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone));
        intent.putExtra("sms_body", msg);
        getCurrentActivity().startActivity(intent);
        // cb gets "ok" as soon as the compose screen is started, not when a message is sent; a
        // null cb is skipped.
        if (cb!=null)
            cb.invoke("ok");
    }

    /**
     * Queries the phone-number table, which holds one row per number, so a contact with two
     * numbers gives two Users with the same ID.
     */
    public static ArrayList<User> getAllPhoneContacts(Context context) {
        ArrayList< User> contacts=new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
       String cols[]=new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID};
        Cursor cursor= resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols, null,null,null);
        if(cursor.getCount()>0)
        {
            while(cursor.moveToNext())
            {
                String contact_id = cursor.getString(0);
                String number = cursor.getString(1);
                String DISPLAY_NAME = cursor.getString(2);
                // Example: "+86 138-0000-0000" loses "+86" and becomes " 138-0000-0000". The bare
                // "86" rule then does not match because of the leading space. Removing dashes and
                // then spaces gives "13800000000", and "8613800000000" loses its leading 86 the
                // same way.
                String Tel = number.replaceAll("^(\\+86)","");
                Tel=Tel.replaceAll("^(86)","");
                Tel=Tel.replaceAll("-","");
                Tel=Tel.replaceAll(" ","");
                Tel=Tel.trim();
                User user=new User();
                user.setUserID(String.valueOf(contact_id));
                user.setUserName(DISPLAY_NAME);
                user.setUserNumber(Tel);
                // FirstC is "#" for an empty name; otherwise it is StringUtils.getAlpha of the
                // first character, upper-cased.
                String c="#";
                if (DISPLAY_NAME.length()>0)
                     c=StringUtils.getAlpha(DISPLAY_NAME.substring(0,1));
                user.setFirstC(c.toUpperCase());
                contacts.add(user);
            }
        }
        cursor.close();
        return contacts;
    }
    @Override
    public String getName() {
        return "ContactModule";
    }

}
