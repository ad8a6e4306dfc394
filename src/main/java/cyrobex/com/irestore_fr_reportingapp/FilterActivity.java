/*
 * Presents a form for narrowing the report list by date range, damage type, email, city, platform
 * and an acknowledged flag, prefilled from shared preferences. onCreate reads the saved values and
 * a saved list of field names that decides which optional fields appear. onClick opens the date
 * pickers, checks the range and writes the chosen values back under "filter*" keys, together with
 * a JSON object under "json". Applying a filter or resetting it commits the preferences, sets
 * static flags on this class and the two fragment classes, and closes the screen.
 */
package cyrobex.com.irestore_fr_reportingapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own four buttons through onClick, switching on the view id, rather than
 * using one listener per button.
 */
public class FilterActivity extends Activity implements View.OnClickListener  {
    Button filterBtn, fromDate, toDate, resetBtn;
    DatePickerDialog datePickerDialog;
    List<String> damageTypeList;
    Spinner damageTypeSpinner;
    ArrayAdapter<String> arrayadapter;
    /**
     * Set to true whenever the screen closes through apply or reset; it stays false if the user
     * leaves any other way.
     */
    static Boolean fromFilter = false;
    String[] damageTypeArray; Object selectedDamageType;
    EditText emailAddress, city, platform;
    Switch acknowledgeSwitch;
    TextView emailLabel, cityLabel, platformLable;
    /**
     * Dates last picked in this process, in year-month-day form; being static, they outlive this
     * screen and seed the pickers the next time it opens.
     */
    static String lastStoredFromDate,lastStoredToDate;
    /**
     * The editor is created once in onCreate and shared by both the apply and reset branches,
     * which each commit their batch of writes.
     */
    SharedPreferences sharedPref;    SharedPreferences.Editor editor ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_layout);
        // Resets ListViewFragment's static sort counter every time this screen is created.
        ListViewFragment.sortCounter = 0;
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "AvenirLTStd-Book.otf");
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        editor = sharedPref.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // The default "[]" yields an empty list when the key has never been saved, so none of the
        // optional fields are shown.
        ArrayList<String> filtersList=gson.fromJson(sharedPref.getString("filterdisplayNameList","[]"), type);
        Log.i("FilterDebug","filterList=="+filtersList);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom title view is inflated with a null parent because the action bar attaches it
        // itself through setCustomView.
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar actionBar = getActionBar();
        TextView title = (TextView) v.findViewById(R.id.btn2);
        title.setText("Filter Options");
        title.setTypeface(typeFace);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
        filterBtn = (Button) findViewById(R.id.filterBtn);
        resetBtn = (Button) findViewById(R.id.resetBtn);
        fromDate = (Button) findViewById(R.id.fromDate);
        toDate = (Button) findViewById(R.id.toDate);
        emailAddress = (EditText) findViewById(R.id.emailAddress);
        city = (EditText) findViewById(R.id.city);
        platform = (EditText) findViewById(R.id.platform);
/*
if user clicks on edittext, set focus to just that edittext
 */
        emailAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        city.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });


        platform.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        TextView fromDateLabel = (TextView) findViewById(R.id.fromDateLabel);
        TextView toDateLabel = (TextView) findViewById(R.id.toDateLabel);
        emailLabel = (TextView) findViewById(R.id.emailLabel);
        cityLabel = (TextView) findViewById(R.id.cityLabel);
        platformLable=(TextView)findViewById(R.id.platformLable);
        // Each optional field and its label is shown only when its exact display name ("Email",
        // "City", "Platform") is in the saved list; otherwise it keeps the visibility set in the
        // layout.
        if (filtersList.contains("Email")){
            emailLabel.setVisibility(View.VISIBLE);
            emailAddress.setVisibility(View.VISIBLE);

        }
        if (filtersList.contains("City")){
            cityLabel.setVisibility(View.VISIBLE);
            city.setVisibility(View.VISIBLE);
        }
        if(filtersList.contains("Platform"))
        {
            platform.setVisibility(View.VISIBLE);
            platformLable.setVisibility(View.VISIBLE);
        }
        TextView damageTypeLabel = (TextView) findViewById(R.id.damageTypeLabel);
        acknowledgeSwitch = (Switch) findViewById(R.id.acknowledgeSwitch);
        boolean ackBool=sharedPref.getBoolean("viewAcknowledged", false);
        // INVISIBLE rather than GONE hides the switch but keeps its space in the layout; its saved
        // state is still restored below and still saved on apply.
        if(!ackBool)
        {
            acknowledgeSwitch.setVisibility(View.INVISIBLE);
        }
        filterBtn.setOnClickListener(this);
        fromDate.setOnClickListener(this);
        toDate.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        filterBtn.setTypeface(typeFace);
        fromDate.setTypeface(typeFace);
        toDate.setTypeface(typeFace);
        resetBtn.setTypeface(typeFace);

        emailAddress.setTypeface(typeFace);
        city.setTypeface(typeFace);

        fromDateLabel.setTypeface(typeFace);
        toDateLabel.setTypeface(typeFace);
        emailLabel.setTypeface(typeFace);
        cityLabel.setTypeface(typeFace);
        damageTypeLabel.setTypeface(typeFace);
        acknowledgeSwitch.setTypeface(typeFace);

        // The date buttons show the saved dates as their text, and the apply branch later reads
        // that text back, so an empty label means no date is set.
        emailAddress.setText(sharedPref.getString("filterEmail", ""));
        fromDate.setText(sharedPref.getString("filterfromDate", ""));
        toDate.setText(sharedPref.getString("filtertoDate", ""));
        city.setText(sharedPref.getString("filtercity", ""));
        platform.setText(sharedPref.getString("filterplatform", ""));

        acknowledgeSwitch.setChecked(sharedPref.getBoolean("filterAck", false));
        damageTypeSpinner = (Spinner) findViewById(R.id.damageTypeSpinner);
        damageTypeArray = getResources().getStringArray(R.array.damageType_array);
        // The array is copied into an ArrayList so the adapter gets a list it can hold on its own.
        damageTypeList = new ArrayList<String>(Arrays.asList(damageTypeArray));
        arrayadapter = new ArrayAdapter<String>(this, R.layout.spinner_item_textview, damageTypeList) {
            @Override
            public boolean isEnabled(int position) {
                // Category header rows are not selectable
                if (position == 1 || position == 5 || position == 9 || position == 13 || position == 17 || position == 21) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The typeface is loaded again for every drop-down row; the one built in onCreate
                // is not reachable by name here because this method has its own local of the same
                // name.
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
                View spinnerview = super.getDropDownView(position, convertView, parent);
                TextView spinnertextview = (TextView) spinnerview;

                spinnertextview.setTypeface(typeFace);
                spinnertextview.setTextSize(16);
                // Rows are coloured by their text, so a header renamed in the string array would
                // lose its colour even while isEnabled still blocks it by position.
                if (spinnertextview.getText().toString().equals("TREE") || spinnertextview.getText().toString().equals("WIRE") || spinnertextview.getText().toString().equals("POLE") || spinnertextview.getText().toString().equals("GAS") || spinnertextview.getText().toString().equals("FIRE") || spinnertextview.getText().toString().equals("ELECTRIC EQUIPMENT")) {
                    spinnertextview.setTextColor(Color.parseColor("#25a69a"));
                } else {
                    spinnertextview.setTextColor(Color.BLACK);

                }
                return spinnerview;
            }

        };
        arrayadapter.setDropDownViewResource(R.layout.spinner_item_textview);
        damageTypeSpinner.setAdapter(arrayadapter);
        damageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Holds the item object, not its index; the apply and reset branches compare it to
                // the placeholder text "Select Damage Type".
                selectedDamageType = parent.getItemAtPosition(position);
                Log.i("ReportingApp", "selectedDamageType" + selectedDamageType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // ArrayAdapter.getPosition returns -1 when the saved text is not in the list, for example
        // the empty string stored after a reset.
        int position = arrayadapter.getPosition(sharedPref.getString("filterdamageType", "")); //select item in spinner
        damageTypeSpinner.setSelection(position);

//======End Code for the damage type spinner

    }

    /**
     * Formats the current device time with the given SimpleDateFormat pattern; onClick uses
     * "yyyy-MM-dd" so the result can be split on '-' into year, month and day.
     */
    public static String getCurrentDate(String datepicker_format){
        SimpleDateFormat sdf = new SimpleDateFormat(datepicker_format);
        String formattedDate = sdf.format(Calendar.getInstance().getTime());
        return formattedDate;
    }
    @Override
    public void onClick(View v) {
        // These start at zero and are overwritten from the stored or current date before the
        // dialog is built.
        int from_iMonth = 0;
        int from_iDay = 0;
        int from_iYear = 0;
        switch (v.getId()) {
            case R.id.fromDate:
// Launch Date Picker Dialog
                if(lastStoredFromDate==null||lastStoredFromDate.trim().length()==0)                {
                    lastStoredFromDate=getCurrentDate("yyyy-MM-dd");
                }
                // The stored text must be three '-'-separated integers; the month is reduced by
                // one because Calendar months count from 0, then read back through Calendar.
                String[] fromDateSplit = lastStoredFromDate.split("-");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(fromDateSplit[0]), Integer.parseInt(fromDateSplit[1]) - 1,
                        Integer.parseInt(fromDateSplit[2]));
                // Day
                from_iDay = calendar.get(Calendar.DATE);
                // Month
                from_iMonth = calendar.get(Calendar.MONTH);
                // Year
                from_iYear = calendar.get(Calendar.YEAR);

                // The dialog takes the zero-based month, and onDateSet adds one back before
                // writing, so a picked January (monthOfYear 0) is shown as month 1; no zero
                // padding is added.
                datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                fromDate.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);
                                // The label text becomes the stored date, so the next dialog opens
                                // on the date just picked.
                                lastStoredFromDate=fromDate.getText().toString().trim();
                            }
                        }, from_iYear, from_iMonth, from_iDay);
                // Prevent selecting date beyond today
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    // A Clear button is offered only when a date is already shown; it empties the
                    // label and the stored date, so the next dialog opens on today again.
                    if(!fromDate.getText().toString().isEmpty())
                    {
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fromDate.setText("");
                                lastStoredFromDate=null;
                            }
                        });
                    }

                datePickerDialog.show();
                break;

            case R.id.toDate:
                if(lastStoredToDate==null||lastStoredToDate.trim().length()==0)
                {   lastStoredToDate=getCurrentDate("yyyy-MM-dd");}
                // Same split-and-rebuild as for the from date: year, month minus one, day.
                String[] toDateSplit = lastStoredToDate.split("-");
                    Calendar cal = Calendar.getInstance();
                    cal.set(Integer.parseInt(toDateSplit[0]), Integer.parseInt(toDateSplit[1]) - 1,
                            Integer.parseInt(toDateSplit[2]));
                    // Day
                    int to_iDay = cal.get(Calendar.DATE);
                    // Month
                    int to_iMonth = cal.get(Calendar.MONTH);
                    // Year
                    int to_iYear = cal.get(Calendar.YEAR);

                    // Launch Date Picker Dialog
                    datePickerDialog = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    toDate.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);
                                    lastStoredToDate=toDate.getText().toString().trim();
                                }
                            }, to_iYear, to_iMonth, to_iDay);

                    // Mirrors the from-date dialog: Clear appears only when a to date is shown,
                    // and it also drops the stored to date.
                    if (!toDate.getText().toString().isEmpty()) {
                        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toDate.setText("");
                                lastStoredToDate=null;
                            }
                        });
                    }

                // Here the latest allowed date is set after the Clear button is added rather than
                // before, which makes no difference to the dialog.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;

            // Reset forgets the stored picker dates, writes empty values for every filter key and
            // a JSON object with empty fields, then closes the screen.
            case R.id.resetBtn:
                lastStoredFromDate=null;
                lastStoredToDate=null;
                JSONObject obj1 = new JSONObject();
                try {
                    obj1.put("fromDate", "");
                    obj1.put("toDate", "");
                    // Both branches store an empty damage type, so after a reset the spinner
                    // cannot find the saved value.
                    if (selectedDamageType.equals("Select Damage Type")) {
                        obj1.put("damageType", "");
                    } else {
                        obj1.put("damageType", "");
                    }
                    obj1.put("city", "");
                    obj1.put("email", "");
                    obj1.put("platform", "");
                    // The acknowledged flag goes into the JSON as the string "false", matching the
                    // "true"/"false" strings the apply branch writes.
                    obj1.put("acknowledgeSwitch", "false");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                editor.putString("filterfromDate","");
                editor.putString("filtertoDate","");
                if (selectedDamageType.equals("Select Damage Type")) {
                    editor.putString("filterdamageType", "");
                } else {
                    editor.putString("filterdamageType",  "");
                }
                editor.putString("filterEmail","");
                editor.putString("filtercity", "");
                editor.putString("filterplatform","");
                editor.putBoolean("filterAck", false);
                editor.putString("json", obj1.toString());
                // commit writes synchronously, so the cleared values are saved before finish()
                // runs.
                editor.commit();

                // Clears the loaded flags on the list and map fragments; the apply branch clears
                // only ListViewFragment.filteredReportsLoaded.
                ListViewFragment.reportsLoaded = false;
                ListViewFragment.filteredReportsLoaded = false;
                MapViewFragment.fromMapActivity = false;
                finish();
                // Setting the flag after finish() still takes effect, because finish() only
                // schedules the close and the rest of this method runs first.
                fromFilter = true;
                break;
            case R.id.filterBtn:
                // Each date may be empty only if the other is too: exactly one date gives a
                // prompt, both dates must satisfy CheckDates, and with neither set the range is
                // not checked.
                if (fromDate.getText().toString().isEmpty() && !toDate.getText().toString().isEmpty()){
                    Toast.makeText(this,"Please select a From Date",Toast.LENGTH_SHORT).show();
                }else if (toDate.getText().toString().isEmpty() && !fromDate.getText().toString().isEmpty()){
                    Toast.makeText(this,"Please select a To Date",Toast.LENGTH_SHORT).show();
                }else if( (!fromDate.getText().toString().isEmpty() || !toDate.getText().toString().isEmpty()) &&
                        !CheckDates(fromDate.getText().toString().trim(),toDate.getText().toString().trim())){
                    Toast.makeText(this,"From Date can not be greater than To Date.",Toast.LENGTH_SHORT).show();
                }else{

                    // The JSON holds the same values as the individual keys: dates as shown on the
                    // buttons, text fields trimmed, and the placeholder turned into an empty
                    // damage type.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("fromDate", fromDate.getText().toString());
                        obj.put("toDate", toDate.getText().toString());
                        if (selectedDamageType.equals("Select Damage Type")) {
                            obj.put("damageType", "");

                        } else {
                            obj.put("damageType", selectedDamageType);
                        }

                        obj.put("email", emailAddress.getText().toString().trim());
                        obj.put("city", city.getText().toString().trim());
                        obj.put("platform", platform.getText().toString().trim());
                        obj.put("acknowledgeSwitch", acknowledgeSwitch.isChecked() ? "true" : "false");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    editor.putString("filterfromDate", fromDate.getText().toString());
                    editor.putString("filtertoDate", toDate.getText().toString());
                    if (selectedDamageType.equals("Select Damage Type")) {
                        editor.putString("filterdamageType", "");
                    } else {
                        // toString() is used because the spinner item was kept as an Object.
                        editor.putString("filterdamageType", selectedDamageType.toString());
                    }
                    editor.putString("filterEmail", emailAddress.getText().toString().trim());
                    editor.putString("filtercity", city.getText().toString().trim());
                    editor.putString("filterplatform", platform.getText().toString().trim());
                    editor.putString("json", obj.toString());
                    editor.putBoolean("filterAck", acknowledgeSwitch.isChecked());
                    // Nothing is written and the screen stays open unless every date check above
                    // has passed.
                    editor.commit();
                    fromFilter = true;
                    ListViewFragment.filteredReportsLoaded = false;
                    finish();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Returns true when the start date is before or equal to the end date, compared as dates
     * parsed with "yyyy-MM-dd"; if either string cannot be parsed, the exception is printed and
     * false is returned.
     */
    public static boolean CheckDates(String startDate, String endDate){
        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        boolean b = false;
        try {
            // Both strings are parsed once for this comparison and again for the equality test
            // when the start date is not earlier.
            if(dfDate.parse(startDate).before(dfDate.parse(endDate)))
            {
                b = true;//If start date is before end date
            }
            else if(dfDate.parse(startDate).equals(dfDate.parse(endDate)))
            {
                b = true;//If two dates are equal
            }
            else
            {
                b = false; //If start date is after the end date
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }
}
