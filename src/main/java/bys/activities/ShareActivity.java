/*
 * Shares one image through the system chooser. The image path and an optional subject come from
 * the launching intent. The chooser opens as soon as the screen is created and again each time the
 * Share button is pressed, and Cancel finishes the activity.
 */
package bys.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import mbc.tools.finance.greetingcardsgallery.R;

public class ShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_layout);

        ImageView imgShare=(ImageView)findViewById(R.id.imgShare);
        Intent intent=getIntent();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Lets the app chosen to receive the image read the content Uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        setTitle(R.string.Share);

        if(intent.hasExtra("extra_image_path")) {
            String imagePath = intent.getStringExtra("extra_image_path");
            // From Android 7 the file goes through the FileProvider, and this authority must
            // match the one declared for the provider. Earlier versions pass a file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        this,"mbc.tools.finance.greetingcardsgallery.fileprovider",new File(imagePath)));
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            }

            // The preview loads the same path, parsed as a Uri.
            imgShare.setImageURI(Uri.parse(imagePath));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            // Without extra_image_path the send intent carries no stream and no type.
            sendIntent.setType("image/jpeg");
        }

        if(intent.hasExtra("extra_share_title")) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("extra_share_title"));
        }

        // The chooser is built once and reused by the Share button.
        final Intent   chooser = Intent.createChooser(sendIntent, "Choose Application");

        startActivity(chooser);

        ((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        ((Button)findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                startActivity(chooser);
            }
        });
    }

}
