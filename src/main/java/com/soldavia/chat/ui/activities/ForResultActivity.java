/*
 * Shows FindSupFriendFragment as a picker and hands its outcome back to the calling activity.
 * setResultOKWithData wraps a Bundle under the "result" key with RESULT_OK. setResultCancel
 * returns RESULT_CANCELED with an empty intent. Both finish the activity.
 */
package com.soldavia.chat.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.fragments.FindSupFriendFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;

public final class ForResultActivity extends BaseActivity
        implements Host<ActionBarHolder<ForResultActivity>> {

    @Override
    protected int getFragmentContainerId() {
        return R.id.for_result_container;
    }

    private ActionBarHolder<ForResultActivity> actionBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_result);

        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true);

        switchFragment(new FindSupFriendFragment(), false);
    }


    /**
     * The caller reads the bundle from the returned intent with getBundleExtra("result"); finish
     * ends this screen so the result is delivered.
     */
    public void setResultOKWithData(Bundle bundle) {
        // 创建一个想要返回的数据intent对象
        Intent data = new Intent();

        // 将你要返回的数据放入到intent对象中
        data.putExtra("result", bundle);

        // 设置请求结果
        setResult(RESULT_OK,data);

        // 方法对结果进行保存，并结束当前的代码
        finish();
    }

    /**
     * An empty data intent is still sent, so the caller receives a non-null intent together with
     * RESULT_CANCELED.
     */
    public void setResultCancel() {
        // 创建一个想要返回的数据intent对象
        Intent data = new Intent();

        // 设置请求结果
        setResult(RESULT_CANCELED,data);

        // 方法对结果进行保存，并结束当前的代码
        finish();
    }

    @Override
    public ActionBarHolder<ForResultActivity> getActionBarHolder() {
        return actionBarHolder;
    }
}
