package dordanex;

/** The app's activity base: the framework's VovaActivity under the dordanex name. */
public class VovaActivity extends ru.ixviria.main.VovaActivity {
}
