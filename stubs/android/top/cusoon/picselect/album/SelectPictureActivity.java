/*
 * Stand-in for the picture picker library (top.cusoon.picselect, not served by any registry),
 * written from the app's own callers only. A small Activity built in code: it lists the image
 * files under the device's public Pictures and DCIM folders, lets the user tick up to maxCount
 * of them, and "确定" returns RESULT_OK with their paths under IMAGES; back returns
 * RESULT_CANCELED.
 */
package top.cusoon.picselect.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SelectPictureActivity extends Activity {

    /** Result extra: ArrayList<String> of the chosen file paths. */
    public static final String IMAGES = "result_imgs";

    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final String EXTRA_THEME_COLOR = "theme_color";

    private final List<String> paths = new ArrayList<>();
    private ListView lv_images;
    private int maxCount;

    public static class IntentBuilder {
        private int maxCount = 1;
        private int themeColor = Color.DKGRAY;

        public IntentBuilder() {
        }

        public IntentBuilder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** A colour resource id or an ARGB colour. */
        public IntentBuilder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, SelectPictureActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, maxCount);
            intent.putExtra(EXTRA_THEME_COLOR, themeColor);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        int color = getIntent().getIntExtra(EXTRA_THEME_COLOR, Color.DKGRAY);
        // The app passes a colour resource id (package 0x7f); anything else is taken as a colour.
        if ((color >>> 24) == 0x7f) {
            try {
                color = getResources().getColor(color);
            } catch (Resources.NotFoundException e) {
                // Not a resource after all: keep it as a colour.
            }
        }

        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(paths);

        LinearLayout ll_root = new LinearLayout(this);
        ll_root.setOrientation(LinearLayout.VERTICAL);

        lv_images = new ListView(this);
        lv_images.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_images.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        lv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tick beyond maxCount is taken back.
                if (lv_images.isItemChecked(position) && lv_images.getCheckedItemCount() > maxCount) {
                    lv_images.setItemChecked(position, false);
                    Toast.makeText(SelectPictureActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_root.addView(lv_images, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button btn_confirm = new Button(this);
        btn_confirm.setText("确定");
        btn_confirm.setTextColor(Color.WHITE);
        btn_confirm.setBackgroundColor(color);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = lv_images.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) chosen.add(paths.get(i));
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGES, chosen));
                finish();
            }
        });
        ll_root.addView(btn_confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(ll_root);
        // Leaving by back keeps the default RESULT_CANCELED.
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                paths.add(file.getPath());
            }
        }
    }
}
