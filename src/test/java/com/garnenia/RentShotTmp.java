package com.garnenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentShotTmp extends ServerTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/rent_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shot() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).edit().putString("loginState", "{\"id\":\"1\"}").putString("rz_status","2").putString("phone","13800000001").commit();
        androidx.fragment.app.FragmentActivity main = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new rent.RentListFragment(), "租赁").commitNow();
        ListView list = main.findViewById(R.id.list_rent);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Thread.sleep(500);
        shot(main, "list");
        Activity d = Robolectric.buildActivity(com.garnenia.activity.RentDetailActivity.class,
                new Intent(main, com.garnenia.activity.RentDetailActivity.class).putExtra("rent_id", "12")).setup().get();
        await(() -> d.findViewById(R.id.txt_car_name) != null);
        shot(d, "detail");
        d.findViewById(R.id.btn_contact_information).performClick();
        shot(d, "contact");
        Activity u = Robolectric.buildActivity(com.garnenia.activity.VideoUploadActivity.class).setup().get();
        shot(u, "upload");
        Activity c = Robolectric.buildActivity(com.garnenia.activity.CertificationActivity.class).setup().get();
        Thread.sleep(1000);
        shot(c, "cert");
    }
}
