/*
 * Reads optional developer overrides from files at the root of external storage. readDebugConfig
 * parses a hidden JSON file into a JSONObject, and hasDebugFile only reports whether another
 * hidden file exists. loadDevelopmentHostConfig feeds that JSON's regions.<REGION>.hostConfig
 * object into a host configuration. Missing files, read errors and JSON errors are logged rather
 * than thrown.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServerConfig.Region;
import unnamed.ServerConfig.ServerMode;

/**
 * DebugConfig Class.
 */
public final class DebugConfig {
    /**
     * UT/QA用コンフィグファイル読み込み.
     */
    public static JSONObject readDebugConfig() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.mobage.debug.internal.json";
        File file = new File(filePath);
        JSONObject configJO = null;
        // A missing file returns null without any read attempt.
        if (file.exists()) {
            StringBuffer sb = new StringBuffer();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(filePath));
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // JSON whose tokens are split across lines still parses.
                while (br.ready()) {
                    sb.append(br.readLine());
                }
            } catch (FileNotFoundException e) {
                SakashoSystem.log();
            } catch (IOException e) {
                SakashoSystem.log();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        SakashoSystem.log();
                    }
                }
            }
            // Text read before an I/O error is still parsed, and an empty or malformed file leaves
            // configJO null.
            String configJson = sb.toString();
            try {
                configJO = new JSONObject(configJson);
            } catch (JSONException e) {
                SakashoSystem.log();
            }
        } else {
            SakashoSystem.log();
        }
        return configJO;
    }

    /**
     * loadDevelopmentHostConfig.
     *
     * @param hostConfig host config to load into
     * @param region region
     * @param serverMode server mode
     * @param developmentJson developpmentConfigJSON
     */
    public static void loadDevelopmentHostConfig(HostConfigBase hostConfig, Region region,
                                                 ServerMode serverMode,
                                                 JSONObject developmentJson) {
        // PRODUCTION_SERVICE never takes host overrides, even when a debug JSON is present.
        if (serverMode == ServerMode.PRODUCTION_SERVICE) {
            SakashoSystem.log();
            return;
        }

        if (developmentJson == null) {
            SakashoSystem.log();
            return;
        }

        JSONObject regionConfig;
        try {
            // For region JP this reads developmentJson.regions.JP.hostConfig, and a missing level
            // at any step throws JSONException and skips the load.
            regionConfig = developmentJson.getJSONObject("regions").getJSONObject(region.toString())
                .getJSONObject("hostConfig");
            hostConfig.loadFromJson(regionConfig);
        } catch (JSONException e) {
            SakashoSystem.log();
            return;
        }
    }

    static boolean hasDebugFile() {
        String debugConfigFile = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.mobage.debug";

        File file = new File(debugConfigFile);
        return file.exists();
    }
}
