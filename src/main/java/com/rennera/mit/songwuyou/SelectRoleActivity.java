/*
 * Lets the user choose between the lawyer and the ordinary user role before registering. Each role
 * image sets current_role_id and marks only its own label as selected. The next-step button
 * refuses to go on while no role is chosen. Otherwise it opens RegisterActivity with the role id
 * under CURRENT_ROLE and closes this screen.
 */
package com.rennera.mit.songwuyou;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.mit.songwuyou.base.BaseActivity;
import com.rennera.mit.songwuyou.utils.Utils;

public class SelectRoleActivity extends BaseActivity {
    private Button btn_next_step;
    private ImageView iv_role_lawyer;
    private ImageView iv_role_user;
    private TextView tv_lawyer;
    private TextView tv_user;
    /**
     * 0 means no choice yet; 1 is the ordinary user and 2 is the lawyer, the same ids
     * SplashActivity uses for the user type.
     */
    private int current_role_id = 0;
    /**
     * Extra key that carries the chosen role id to RegisterActivity.
     */
    public static final String CURRENT_ROLE = "current_role";

    @Override
    public void initViews() {
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        iv_role_lawyer = (ImageView) findViewById(R.id.iv_role_lawyer);
        iv_role_user = (ImageView) findViewById(R.id.iv_role_user);
        tv_lawyer = (TextView) findViewById(R.id.tv_lawyer);
        tv_user = (TextView) findViewById(R.id.tv_user);
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initActions() {
        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the next step and shows a toast asking the user to pick a registration
                // role first.
                if (current_role_id == 0) {
                    Utils.toast("请先选择注册身份！");
                    return;
                }
                Intent intent = new Intent(instance, RegisterActivity.class);
                intent.putExtra(CURRENT_ROLE, current_role_id);
                instance.startActivity(intent);
                instance.finish();
            }
        });
        iv_role_lawyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_role_id = 2;
                // Selecting one label and clearing the other keeps exactly one role marked after
                // any tap.
                tv_lawyer.setSelected(true);
                tv_user.setSelected(false);
            }
        });
        iv_role_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_role_id = 1;
                tv_lawyer.setSelected(false);
                tv_user.setSelected(true);
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_select_role;
    }
}
