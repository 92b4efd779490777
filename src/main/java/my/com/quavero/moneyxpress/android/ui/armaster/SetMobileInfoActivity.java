/*
 * Loads the current user's agent record in the background, shows its mobile plan and telco in two
 * locked spinners, and lets the user unlock, change and save them. onCreate reads the user id from
 * preferences, binds the spinners to fixed string arrays and starts GetAgentProfileTask. That task
 * fills _mobilePlan and _telco from the first returned record and calls getMobileInfo to select
 * the matching items. The Next button first unlocks the spinners, then saves through
 * SaveAgentMobileInfoTask, which returns RESULT_OK and closes the screen on success. Both tasks
 * use setEnabled and the progress bar to block input while they run.
 */
package my.com.quavero.moneyxpress.android.ui.armaster;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensano.android.common.net.NetUtil;

import java.util.List;

import my.com.quavero.moneyxpress.android.R;
import my.com.quavero.moneyxpress.android.bll.armaster.ArmasterBLL;
import my.com.quavero.moneyxpress.android.info.armaster.ArmasterInfo;
import my.com.quavero.moneyxpress.android.preferences.Prefs;
import my.com.quavero.moneyxpress.android.ui.common.Common;

public class SetMobileInfoActivity extends SherlockActivity{
  /**
   * getMobileInfo selects items by hard-coded index, so this order must stay Prepaid at 1 and
   * Postpaid at 2. Item 0 is the placeholder that save rejects.
   */
  private static final String[] _mobilePlanList = {"Please select", "Prepaid", "Postpaid"};
  /**
   * Indices 1 to 5 must match the positions getMobileInfo selects for each telco. The labels
   * themselves are the values sent on save.
   */
  private static final String[] _telcoList = {"Please select", "CELCOM", "DIGI", "MAXIS", "UMOBILE", "XOX"};

  protected RelativeLayout _mainViewGroup;
  protected RelativeLayout _mobilePlanViewGroup;
  protected RelativeLayout _telcoViewGroup;
  protected ProgressBar _searchProgressBar;
  protected Spinner _mobilePlanSpinner;
  protected Spinner _telcoSpinner;

  protected Button btnNext, btnBack;

  /**
   * Cleared while a task runs, so onOptionsItemSelected ignores Home and Cancel until the task
   * finishes.
   */
  protected Boolean _actionBarEnabled = true;
  protected String _userId = "";
  protected String _mobilePlan = "";
  protected String _telco = "";

  protected GetAgentProfileTask _getAgentProfileTask = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    _userId = Prefs.getUserUid(this);

    setContentView(R.layout.set_mobile_info);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    _mainViewGroup = (RelativeLayout) findViewById(R.id.mainViewGroup);
    _mobilePlanViewGroup = (RelativeLayout) findViewById(R.id.mobilePlanViewGroup);
    _telcoViewGroup = (RelativeLayout) findViewById(R.id.telcoViewGroup);
    _searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
    _searchProgressBar.setVisibility(View.INVISIBLE);

    btnNext = (Button) findViewById(R.id.btnNext);
    btnBack = (Button) findViewById(R.id.btnBack);

    _mobilePlanSpinner = (Spinner) findViewById(R.id.mobilePlanSpinner);
    _telcoSpinner = (Spinner) findViewById(R.id.telcoSpinner);

    // Calling execute runs onPreExecute at once, on this thread, and that touches _mainViewGroup,
    // btnNext and the progress bar. Those views must therefore be looked up before this call. The
    // loaded values arrive only after onCreate returns, by which time the adapters below are set.
    getAgentProfile();

    ArrayAdapter<String> mobilePlanAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,_mobilePlanList);
    mobilePlanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    _mobilePlanSpinner.setAdapter(mobilePlanAdapter);

    ArrayAdapter<String> telcoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,_telcoList);
    telcoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    _telcoSpinner.setAdapter(telcoAdapter);

    // _mobilePlan and _telco are still empty here, so both spinners show the placeholder until the
    // load task replaces the values.
    getMobileInfo();
    // The spinners stay read-only until the user presses Edit.
    setAgentMobileInfoEnabled(false);

    btnNext.requestFocus();

    btnNext.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // One button serves both actions, chosen by its current label. editAgentMobileInfo
        // relabels it "Save", so the next press saves.
        if("Edit".equals(btnNext.getText())) {
          editAgentMobileInfo();
        } else {
          save();
        }
      }
    });

    btnBack.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Maps the stored strings to spinner positions. For example, a telco of "MAXIS" selects index 3.
   * A value matching none of the branches, including null, leaves the current selection unchanged.
   */
  public void getMobileInfo() {
    //Mobile plan
    if("Prepaid".equals(_mobilePlan)) {
      _mobilePlanSpinner.setSelection(1);
    }
    else if("Postpaid".equals(_mobilePlan)) {
      _mobilePlanSpinner.setSelection(2);
    }
    else if("".equals(_mobilePlan)) {
      _mobilePlanSpinner.setSelection(0);
    }

    //Telco
    if("CELCOM".equals(_telco)) {
      _telcoSpinner.setSelection(1);
    }
    else if("DIGI".equals(_telco)) {
      _telcoSpinner.setSelection(2);
    }
    else if("MAXIS".equals(_telco)) {
      _telcoSpinner.setSelection(3);
    }
    else if("UMOBILE".equals(_telco)) {
      _telcoSpinner.setSelection(4);
    }
    else if("XOX".equals(_telco)) {
      _telcoSpinner.setSelection(5);
    }
    else if("".equals(_telco)) {
      _telcoSpinner.setSelection(0);
    }
  }

  /**
   * Load the agent profile of the current user
   */
  public void getAgentProfile() {
    // Make sure that there is network connection
    if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {
      Toast.makeText(this, R.string.cardHolderSearchNoConnection, Toast.LENGTH_LONG).show();
    } else {
      _getAgentProfileTask = new GetAgentProfileTask();
      // The argument is ignored, because doInBackground reads _userId instead.
      _getAgentProfileTask.execute("");
    }
  }

  private class GetAgentProfileTask extends AsyncTask<String, Integer, List<ArmasterInfo.Armaster>> {
    private Exception _exception = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      setEnabled(false);

      // Show progress
      _searchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<ArmasterInfo.Armaster> doInBackground(String... params) {
      List<ArmasterInfo.Armaster> result = null;

      try {
        ArmasterBLL armasterBLL = new ArmasterBLL(SetMobileInfoActivity.this);
        // Looks up records by the user id. result stays null if this throws.
        result = armasterBLL.getArmasterByDbcode(_userId);
      } catch (Exception e) {
        // The exception is kept for onPostExecute, so it is reported on the UI thread rather than
        // from this background thread.
        _exception = e;
      }

      return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(List<ArmasterInfo.Armaster> result) {
      super.onPostExecute(result);

      _getAgentProfileTask = null;

      Context context = SetMobileInfoActivity.this;

      setEnabled(true);

      // Hide progress
      _searchProgressBar.setVisibility(View.INVISIBLE);

      // Checks run in order: a stored exception, then a null list, then an empty list. Only a
      // non-empty list updates the fields.
      if (_exception != null) {
        Common.handleException(context, _exception);
      } else if (result == null) {
        Toast.makeText(context, R.string.cardHolderSearchNullMessage, Toast.LENGTH_LONG).show();
      } else if (result.size() <= 0) {
        Toast.makeText(context, R.string.cardHolderSearchNotFoundMessage, Toast.LENGTH_LONG).show();
      } else if(result.size() > 0) {
        // Only the first record is used. Any further records are ignored.
        ArmasterInfo.Armaster armaster = result.get(0);

        if(armaster != null) {
          _mobilePlan = armaster.mobile_plan;
          _telco = armaster.telco;
          getMobileInfo();
        }
      }
    }
  }

  private void setAgentMobileInfoEnabled(Boolean pBln) {
    _mobilePlanSpinner.setEnabled(pBln);
    _telcoSpinner.setEnabled(pBln);
  }

  private void editAgentMobileInfo() {
    setAgentMobileInfoEnabled(true);
    btnNext.setText("Save");
  }

  private void save() {
    if (!NetUtil.checkNetworkConnection(this, NetUtil.ConnectionPreference.ANY)) {

      Toast.makeText(this, R.string.registerCardHolderNoConnection, Toast.LENGTH_LONG).show();
    } else {
      // The selected label text is the value sent. For example, telco index 2 sends "DIGI".
      String mobilePlan = _mobilePlanSpinner.getSelectedItem().toString().trim();
      String telco = _telcoSpinner.getSelectedItem().toString().trim();

      // The placeholder counts as no selection, so the save is blocked until both spinners hold a
      // real choice.
      if ("".equals(mobilePlan) || "Please select".equals(mobilePlan)) {
        Toast.makeText(SetMobileInfoActivity.this, getString(R.string.mobilePlanBlank), Toast.LENGTH_LONG).show();
      } else if ("".equals(telco) || "Please select".equals(telco)) {
        Toast.makeText(SetMobileInfoActivity.this, getString(R.string.telcoBlank), Toast.LENGTH_LONG).show();
      } else {
        SaveAgentMobileInfoTask saveAgentMobileInfoTask = new SaveAgentMobileInfoTask();
        // The argument order matters: doInBackground reads the plan from params[0] and the telco
        // from params[1].
        saveAgentMobileInfoTask.execute(mobilePlan, telco);
      }
    }
  }

  private class SaveAgentMobileInfoTask extends AsyncTask<String, Integer, Boolean> {
    private Exception _exception = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      setEnabled(false);

      // Show progress
      _searchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // Stays null when saveAgentMobileInfo throws, so onPostExecute takes the exception branch.
      Boolean bln = null;

      try {
        ArmasterBLL armasterBLL = new ArmasterBLL(SetMobileInfoActivity.this);
        bln = armasterBLL.saveAgentMobileInfo(_userId, params[0], params[1]);
      } catch (Exception e) {
        _exception = e;
      }

      return bln;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean bln) {
      setEnabled(true);

      // Hide progress
      _searchProgressBar.setVisibility(View.INVISIBLE);

      Context context = SetMobileInfoActivity.this;

      // If the call returns false or null without an exception, no message appears. The screen
      // stays open with the controls re-enabled.
      if (_exception != null) {
        Toast.makeText(context, _exception.getMessage(), Toast.LENGTH_LONG).show();
      } else if (isCancelled()) {
        Toast.makeText(context, R.string.registerCardHolderProcessCancelMessage, Toast.LENGTH_LONG).show();
      } else if (bln != null && bln) {
        Toast.makeText(context, R.string.agentProfileSaveSuccessMessage, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        // Tells the calling activity that the save succeeded. The intent carries no extras.
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  /**
   * Toggles the main container, the Next button and the action-bar gate together. The Back button
   * is not touched here.
   */
  private void setEnabled(Boolean pBln) {
    _mainViewGroup.setEnabled(pBln);
    btnNext.setEnabled(pBln);
    _actionBarEnabled = pBln;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.general_register_actionbar, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean results = true;

    // While disabled, the method still returns true, so the tap is consumed with no action.
    if (_actionBarEnabled) {
      switch (item.getItemId()) {
        case android.R.id.home:
          finish();
          break;
        case R.id.cancelMenu:
          finish();
          break;
        default:
          results = super.onOptionsItemSelected(item);
          break;
      }
    }

    return results;
  }
}
