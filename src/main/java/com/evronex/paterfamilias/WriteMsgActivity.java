/*
 * Lets a parent write a message to one or more teachers and sends one request per recognised
 * recipient. Recipients sit in a text box as name<id> entries separated by semicolons. The add
 * button builds a multi-choice dialog from the cached teacher list, pre-checking entries already
 * in the box, and rewrites the box from the checked items on confirm. The teacher list is
 * requested from the server in onCreate; a receiver, registered only between onStart and onStop,
 * copies the list from the shared ClientMgr when the server reports success. send validates the
 * form, checks the network, matches each entry against the teachers and closes the screen.
 */
package com.evronex.paterfamilias;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evronex.common.Util;
import com.evronex.paterfamilias.core.ClientMgr;
import com.evronex.paterfamilias.core.Teacher;
import com.evronex.ui.CommonActiviey;

import java.util.Iterator;
import java.util.List;

/**
 * 发送消息界面
 *
 */
public class WriteMsgActivity extends CommonActiviey {

    private EditText recipentEditText = null;
    private EditText contentEditText = null;
    /**
     * Null until reloadData runs after a successful teacher-list broadcast; while it is null the
     * add button does nothing, and send neither sends nor closes.
     */
    private List<Teacher> teacherArray = null;
    private ImageView addRecipent = null;

    /**
     * Parallel to teacherArray: index i is teacher i's name and whether that teacher is checked.
     * Both arrays are rebuilt on every press of the add button.
     */
    private String[] recipentArray = null;
    private boolean[] recipentChooseArray = null;

    // 左按钮
    private View.OnClickListener mBackBtnListener = new View.OnClickListener() {
        // 点击返回
        public void onClick(View v) {
            finish();
        }
    };

    // 右按钮
    private View.OnClickListener mSendBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation, the network check and matching recipients against known teachers all
            // happen in send().
            send();
        }
    };


    /**
     * 添加联系人
     */
    private View.OnClickListener mAddRecipentBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (teacherArray != null) {
                int nCount = teacherArray.size();

                recipentArray = new String[nCount];
                recipentChooseArray = new boolean[nCount];

                String[] teacherName = null;
                String recipent = recipentEditText.getText().toString(); //输入框当前输入内容
                // getText().toString() yields a string, so the split always runs. For example,
                // "A<7>;B<9>" gives ["A<7>", "B<9>"], while an empty box gives [""], which matches
                // no teacher.
                if (recipent != null) {
                    teacherName = recipent.split(";");  //分割
                }
                for (int i = 0; i < nCount; i++) {
                    Teacher tmp = teacherArray.get(i);  //遍历老师，记录名称并重置选中状态
                    recipentArray[i] = tmp.getStrName();
                    recipentChooseArray[i] = false;
                    
                    if (teacherName != null) {			// 已在输入框中的老师标记为选中
                        for (int j = 0; j < teacherName.length; j++) {
                            // The match is exact: in "A<7>; B<9>" the second entry " B<9>" has a
                            // leading space, so B stays unchecked.
                            String teacherIdentify = String.format("%s<%s>",
                                                                   tmp.getStrName(), tmp.getStrId());
                            if (teacherIdentify.compareTo(teacherName[j]) == 0) {
                                recipentChooseArray[i] = true;	
                                break;
                            }
                        }
                    }
                }

                //构建 AlertDialog，多选框的选中状态直接写回 recipentChooseArray
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        WriteMsgActivity.this).setTitle(R.string.choose_recipent)
                        .setMultiChoiceItems(recipentArray,recipentChooseArray, new DialogInterface.OnMultiChoiceClickListener() {
                            // Left empty because the positive button reads the checked states
                            // straight from recipentChooseArray.
                            public void onClick(DialogInterface dialog,
                                                int whichButton, boolean isChecked) {
                            }
                        }).setPositiveButton(R.string.confirm,
                                             new DialogInterface.OnClickListener() {
                                                 /**
                                                  * 点击确定后，将选择的姓名取出修改原本内容，如果选择老师就会将老师的名字放在此界面的输入框中
                                                  */
                                                 public void onClick(DialogInterface dialog,int whichButton) {
                                                     // Entries are rebuilt in teacher-list order, not the
                                                     // order typed, and typed text that matches no
                                                     // teacher is dropped. With teachers 0 and 2 checked
                                                     // the box becomes "A<7>;C<3>"; with none checked
                                                     // teacherIdentify stays null and the box is cleared.
                                                     String teacherIdentify = null;
                                                     for (int i = 0; i < recipentChooseArray.length; i++) {
                                                         if (recipentChooseArray[i]) {
                                                             Teacher tmp = teacherArray.get(i);
                                                             if (teacherIdentify == null) {
                                                                 teacherIdentify = String.format("%s<%s>", tmp.getStrName(), tmp.getStrId());
                                                             } else {
                                                                 teacherIdentify += ";";
                                                                 teacherIdentify += String.format(
                                                                         "%s<%s>", tmp
                                                                         .getStrName(), tmp
                                                                         .getStrId());
                                                             }
                                                         }
                                                     }
                                                     recipentEditText
                                                             .setText(teacherIdentify);
                                                     dialog.cancel();
                                                 }
                                             }).setNegativeButton(R.string.cancel,
                                                                  new DialogInterface.OnClickListener() {
                                                                      public void onClick(DialogInterface dialog,
                                                                                          int whichButton) {
                                                                          dialog.cancel();
                                                                      }
                                                                  });
                dialog.show();
            }
        }
    };

    /**
     * Handles two broadcasts: web errors and the arrival of the teacher list. Both may carry a
     * "tips" string and a "result" flag in their extras, and the flag defaults to false when there
     * are no extras.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strTips = null;
            boolean bResult = false;

            // 获得广播携带的action
            String strAction = intent.getAction();

            Bundle extBundle = intent.getExtras();
            if (extBundle != null) {
                strTips = extBundle.getString("tips");
                bResult = extBundle.getBoolean("result");
            }

            /**
             * 判断结果
             */
            if (strAction.compareTo("com.evronex.paterfamilias.webError") == 0) {
                // 错误处理
                if (strTips != null && strTips.length() > 0) {
                    // Error tips are shown only when they are non-empty.
                    Toast.makeText(WriteMsgActivity.this, strTips,
                                   Toast.LENGTH_SHORT).show();
                }
            } else if (strAction
                    .compareTo("com.evronex.paterfamilias.getTeacherArray") == 0) {
                // 获取老师列表
                if (strTips != null) {
                    Toast.makeText(WriteMsgActivity.this, strTips,Toast.LENGTH_SHORT).show();
                }
                // Only a successful result copies the list from the manager; on failure
                // teacherArray keeps its previous value.
                if (bResult) {
                    reloadData();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_wirte);

        Button button = (Button) findViewById(R.id.left_button);
        button.setOnClickListener(mBackBtnListener);

        Button rightButton = (Button) findViewById(R.id.right_button);
        rightButton.setOnClickListener(mSendBtnListener);

        addRecipent = (ImageView) findViewById(R.id.add_recipent_imageView);
        addRecipent.setOnClickListener(mAddRecipentBtnListener);

        recipentEditText = (EditText) findViewById(R.id.recipent_editText);

        contentEditText = (EditText) findViewById(R.id.content_editText);

        requestData();
    }

    @Override
    public void onStart() {
        // Broadcasts that arrive while the screen is stopped are missed, so a list delivered then
        // is not picked up until another successful broadcast comes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evronex.paterfamilias.webError");
        filter.addAction("com.evronex.paterfamilias.getTeacherArray");
        registerReceiver(myReceiver, filter);

        super.onStart();
    }

    @Override
    public void onStop() {
        // Must stay paired with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(myReceiver);

        super.onStop();
    }

    // 重新加载数据
    public void reloadData() {
        ClientMgr clientMgr = ClientMgr
                .sharedClientMgr(getApplicationContext());

        // Takes whatever list the manager holds at this moment, which may itself be null.
        teacherArray = clientMgr.getTeacherArray();
    }

    // 从服务器请求数据
    public void requestData() {
        ClientMgr clientMgr = ClientMgr
                .sharedClientMgr(getApplicationContext());

        // When called from onCreate, teacherArray is still null, so the request is always sent;
        // the reply comes back through myReceiver.
        if (teacherArray == null || teacherArray.size() == 0) {		
            clientMgr.getWbHttpClient().sendGetTeacherArrayRequest(
                clientMgr.getStrAuthToken(), clientMgr.getParent().getStrId());
        }
    }

    /**
     *	验证填写内容是否为空或存在问题
     */
    private boolean validate() {
        // Checks run in order, so only the first problem gets focus and a toast.
        boolean valid = false;
        // Only emptiness is checked; whether the recipients match real teachers is left to send().
        if (recipentEditText.getText().length() == 0) {
            recipentEditText.requestFocus();
            Toast.makeText(this, R.string.recipent_empty, Toast.LENGTH_SHORT).show();
        } else if (contentEditText.getText().length() == 0) {
            contentEditText.requestFocus();
            Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 发送消息
     */
    private void send() {
        // Validation comes before the network check, so an empty form never triggers the network
        // warning.
        if (validate()) {
            if (Util.checkNetworkConnected(this)) {
                ClientMgr clientMgr = ClientMgr
                        .sharedClientMgr(getApplicationContext());
                
                // Each entry is checked against every teacher, and the first match sends one
                // request. Entries that match no teacher are skipped without notice, and a
                // repeated entry such as "A<7>;A<7>" sends the message twice.
                String[] teacherName = recipentEditText.getText().toString().split(";");
                if (teacherArray != null) {
                    for (int i = 0; i < teacherName.length; i++) {
                        Iterator<Teacher> it = teacherArray.iterator();
                        while (it.hasNext()) {
                            Teacher tmp = it.next();
                            // Null entries in the teacher list are skipped rather than formatted.
                            if (tmp == null) {
                                continue;
                            }
                            String teacherIdentify = String.format("%s<%s>",tmp.getStrName(), tmp.getStrId());
                            if (teacherIdentify.compareTo(teacherName[i]) == 0) {
                                clientMgr.getWbHttpClient().sendSendMessageRequest(
                                    clientMgr.getStrAuthToken(),
                                    clientMgr.getParent().getStrId(), tmp.getStrId(),
                                    contentEditText.getText().toString());
                                break;
                            }
                        }
                    }

                    // Closes whenever the teacher list exists, even if no entry matched and
                    // therefore no request was sent.
                    finish();
                }
            } else {
                // Offline, the screen stays open with the recipients and text left intact, so the
                // user can try again.
                Toast.makeText(this, R.string.network_not_available,
                               Toast.LENGTH_SHORT).show(); //提醒内容
            }
        }
    }

}
