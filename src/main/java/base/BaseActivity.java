package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the later screens.
 */
public class BaseActivity extends AppCompatActivity {
}
