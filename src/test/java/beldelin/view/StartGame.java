package beldelin.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the game in Robolectric, its host here, and plays a file of lines:
 * tap X Y, drag X1 Y1 X2 Y2, back, wait N (frames), shot NAME (a PNG), suspend, relaunch, and,
 * before a launch, save FILE (copied into the app's files as FF_save) and setting KEY VALUE.
 * Run it with: mvn -q test -Dtest=StartGame -Dinput=FILE [-Dshots=DIR]
 */
public class StartGame extends GameHost {
  /** Plays the lines of -Dinput; screenshots go to -Dshots (target/shots). */
  @Test
  public void play() throws Exception {
    File shots = new File(System.getProperty("shots", "target/shots"));
    shots.mkdirs();
    List<String> lines = Files.readAllLines(Paths.get(System.getProperty("input")));
    for (String line : lines) {
      String[] w = line.trim().split("\\s+");
      if (w[0].isEmpty() || w[0].startsWith("#")) continue;
      if (w[0].equals("save")) {
        Files.copy(Paths.get(w[1]), RuntimeEnvironment.getApplication().getFileStreamPath("FF_save").toPath(),
            StandardCopyOption.REPLACE_EXISTING);
        continue;
      }
      if (w[0].equals("setting")) {
        SharedPreferences.Editor e = prefs().edit();
        if (w[2].equals("true") || w[2].equals("false")) e.putBoolean(w[1], Boolean.parseBoolean(w[2]));
        else e.putInt(w[1], Integer.parseInt(w[2]));
        e.commit();
        continue;
      }
      if (controller == null) launch();
      System.out.println("> " + line.trim());
      switch (w[0]) {
        case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
        case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
        case "back": back(); break;
        case "wait": frames(Integer.parseInt(w[1])); break;
        case "suspend": suspend(); break;
        case "relaunch": relaunch(); break;
        case "shot":
          File f = new File(shots, w[1] + ".png");
          try (FileOutputStream out = new FileOutputStream(f)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
          }
          System.out.println("  wrote " + f);
          break;
        default: throw new IllegalArgumentException("unknown step: " + line);
      }
      if (activity.isFinishing()) {
        System.out.println("  the game quit");
        return;
      }
    }
  }
}
