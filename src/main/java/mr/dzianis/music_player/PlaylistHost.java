package mr.dzianis.music_player;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mr.dzianis.music_player.ui.screens.Screen;
import mr.dzianis.music_player.ui.screens.ScreenContainer;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.StorageScanner;

/**
 * Sheet for rescanning a storage folder. It is the listener of the app's StorageScanner: the user
 * picks a removable volume (when there are several) and a folder, checks it against the media
 * library, then has the differing files scanned again. The arguments are not used.
 */
public class PlaylistHost extends Screen implements StorageScanner.ScanListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Routes the volume list (OwnerItemClickListener) and the reset button to the scanner.
     */
    static final class Controller {
        final StorageScanner scanner;

        Controller(StorageScanner scanner) {
            this.scanner = scanner;
        }

        void select(String rootPath) {
            scanner.setRoot(rootPath);
        }

        void reset() {
            scanner.resetState();
        }
    }

    final Controller controller;
    private final TextView pathView, stateView;
    private final ListView listView;
    private final Button scanButton;

    public PlaylistHost(ActivityMain activity, ScreenContainer container, Bundle arguments) {
        super(activity, container);
        // The scanner lives on App, so a running scan outlasts this sheet.
        App app = App.getInstance();
        if (app.scanner == null) app.scanner = new StorageScanner();
        controller = new Controller(app.scanner);

        inflateView(R.layout.s_storage_scan);
        pathView = view.findViewById(R.id.scan_path);
        stateView = view.findViewById(R.id.scan_state);
        listView = view.findViewById(R.id.list);
        scanButton = view.findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
        view.findViewById(R.id.folderUp).setOnClickListener(this);
        view.findViewById(R.id.btnClose).setOnClickListener(new SheetClickListener(this));
        view.findViewById(R.id.btn_reset).setOnClickListener(new PlaylistResetClickListener(this));

        // Logs library entries with no duration or size, for diagnosis.
        new Thread(new BrokenTracksScanTask(this)).start();
        controller.scanner.setListener(this);
    }

    @Override
    public void markDismissed() {
        super.markDismissed();
        controller.scanner.detach();
    }

    @Override
    public void onRootsFound(String[] paths) {
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener(new OwnerItemClickListener(this, paths));
    }

    @Override
    public void onFolderChanged(String rootPath, String currentPath, List<FileUtils.FolderItem> entries) {
        pathView.setText(currentPath);
        List<String> names = new ArrayList<>();
        // A scanner reset before any folder was opened has no entries yet.
        if (entries != null) {
            for (FileUtils.FolderItem item : entries) names.add(item.name);
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        controller.scanner.openFolder(position);
    }

    @Override
    public void onError(String message) {
        stateView.setText(message);
    }

    /**
     * States as StorageScanner documents them: 1 listing, 2 and 3 ready, 4 and 5 scanning, 6 and
     * 7 finishing and done, -1 and 0 idle.
     */
    @Override
    public void onStateChanged(int state) {
        StorageScanner scanner = controller.scanner;
        scanButton.setEnabled(state != 1 && state != 6);
        switch (state) {
            case 1:
                stateView.setText(R.string.scan_state_listing);
                break;
            case 2:
            case 3:
                stateView.setText(activity.getString(R.string.scan_state_ready, scanner.getTotal()));
                scanButton.setText(R.string.btn_scan);
                break;
            case 4:
            case 5:
                stateView.setText(activity.getString(R.string.scan_state_scanning, scanner.getProcessed(), scanner.getTotal()));
                scanButton.setText(R.string.dlg_cancel);
                break;
            case 6:
                stateView.setText(R.string.scan_state_finishing);
                break;
            case 7:
                stateView.setText(R.string.scan_state_done);
                scanButton.setText(R.string.btn_check);
                break;
            default:
                stateView.setText(R.string.scan_state_idle);
                scanButton.setText(R.string.btn_check);
        }
    }

    @Override
    public void onClick(View v) {
        StorageScanner scanner = controller.scanner;
        if (v.getId() == R.id.folderUp) {
            scanner.navigateUp();
            return;
        }
        // The scan button checks the folder, starts a checked scan or cancels a running one.
        int state = scanner.getState();
        if (state == 2 || state == 3) {
            scanner.beginScan();
        } else if (state == 4 || state == 5) {
            scanner.cancelScan();
        } else {
            scanner.scanDirectory(scanner.getScanPath());
        }
    }
}
