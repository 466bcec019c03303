/*
 * Builds an employee record from a JSON object returned by a search, copying each key that is
 * present and not JSON null into a matching field. Keys that are missing or null leave their field
 * null, which is why every field uses a boxed or reference type. The nested "current_job" object
 * becomes a JobInformation, and "stores" becomes a list of Store, whether it arrives as an array
 * or as an object. Parsing stops at the first exception, which is logged, so the object may be
 * only partly filled. After construction, plain getters and setters read and replace each field
 * without any checks.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java serialization writes every non-null field, so serializing an instance with a current job or
 * stores only works if JobInformation and Store are serializable too.
 */
public class EmployeeSearch implements Serializable {
    /**
     * Integer rather than int, so a missing or null "id" stays null instead of becoming 0.
     */
    private Integer id;
    private String email;
    private String photo;
    private String display_name;
    private String localized_name;
    private JobInformation current_job;
    /**
     * The JSON constructor never fills this list, so it stays null unless setOther_job is called.
     */
    private ArrayList<JobInformation> other_job;
    /**
     * Null when "stores" is missing, null or an empty array. It is an empty list when "stores" is
     * an empty object.
     */
    private ArrayList<Store> stores;
    private Integer comp_id;
    private String code;
    private String name_en;
    private String first_name_en;
    private String last_name_en;
    private String name_tc;
    private String first_name_tc;
    private String last_name_tc;
    private String dob;
    private String location_birth;
    private String gender;
    private String marital_status;
    private String id_type;
    private String id_num;
    private String id_attachment;
    private String id_expiry_date;
    private String phone;
    private String whatsapp_number;
    private String address;
    private String contact_1_name;
    private String contact_1_relationship;
    private String contact_1_phone;
    private String contact_2_name;
    private String contact_2_relationship;
    private String contact_2_phone;
    private String payment_method;
    private String bank_name;
    private String bank_code;
    private String bank_acct_num;
    private String bank_holder_name;
    private String mpf_scheme;
    private String mpf_employee_type;
    private String mpf_employee_num;
    private String status;
    private String username;
    private String password;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    /**
     * Boxed like id, so a missing "lock_version" reads as null rather than 0.
     */
    private Integer lock_version;

    /**
     * Leaves every field null, so callers fill the record through the setters.
     */
    public EmployeeSearch() {
    }

    /**
     * All keys are read inside one try block in a fixed order, so the first failure skips every
     * key after it. For example, if "id" held "abc", getInt would throw and all other fields would
     * stay null. A null payload fails at the first has call, and the catch below logs it. The
     * result is an object with every field null, and no exception reaches the caller.
     */
    public EmployeeSearch(JSONObject payload) {
        try {
            // Both checks are needed for each key: has skips keys that are absent, and isNull
            // skips keys whose value is JSON null, so the field stays null instead of being set
            // from that null value.
            if (payload.has("id") && !payload.isNull("id")) {
                // getInt throws when the value cannot be read as an int, and that sends control
                // straight to the outer catch.
                this.id = payload.getInt("id");
            }

            if (payload.has("comp_id") && !payload.isNull("comp_id")) {
                this.comp_id = payload.getInt("comp_id");
            }

            if (payload.has("code") && !payload.isNull("code")) {
                this.code = payload.getString("code");
            }

            if (payload.has("photo") && !payload.isNull("photo")) {
                this.photo = payload.getString("photo");
            }

            if (payload.has("display_name") && !payload.isNull("display_name")) {
                this.display_name = payload.getString("display_name");
            }

            if (payload.has("name_en") && !payload.isNull("name_en")) {
                this.name_en = payload.getString("name_en");
            }

            if (payload.has("first_name_en") && !payload.isNull("first_name_en")) {
                this.first_name_en = payload.getString("first_name_en");
            }

            if (payload.has("last_name_en") && !payload.isNull("last_name_en")) {
                this.last_name_en = payload.getString("last_name_en");
            }

            if (payload.has("name_tc") && !payload.isNull("name_tc")) {
                this.name_tc = payload.getString("name_tc");
            }

            if (payload.has("first_name_tc") && !payload.isNull("first_name_tc")) {
                this.first_name_tc = payload.getString("first_name_tc");
            }

            if (payload.has("last_name_tc") && !payload.isNull("last_name_tc")) {
                this.last_name_tc = payload.getString("last_name_tc");
            }

            if (payload.has("dob") && !payload.isNull("dob")) {
                this.dob = payload.getString("dob");
            }

            if (payload.has("location_birth") && !payload.isNull("location_birth")) {
                this.location_birth = payload.getString("location_birth");
            }

            if (payload.has("gender") && !payload.isNull("gender")) {
                this.gender = payload.getString("gender");
            }

            if (payload.has("marital_status") && !payload.isNull("marital_status")) {
                this.marital_status = payload.getString("marital_status");
            }

            if (payload.has("id_type") && !payload.isNull("id_type")) {
                this.id_type = payload.getString("id_type");
            }

            if (payload.has("id_num") && !payload.isNull("id_num")) {
                this.id_num = payload.getString("id_num");
            }

            if (payload.has("id_attachment") && !payload.isNull("id_attachment")) {
                this.id_attachment = payload.getString("id_attachment");
            }

            if (payload.has("id_expiry_date") && !payload.isNull("id_expiry_date")) {
                this.id_expiry_date = payload.getString("id_expiry_date");
            }

            if (payload.has("phone") && !payload.isNull("phone")) {
                this.phone = payload.getString("phone");
            }

            if (payload.has("email") && !payload.isNull("email")) {
                this.email = payload.getString("email");
            }

            if (payload.has("whatsapp_number") && !payload.isNull("whatsapp_number")) {
                this.whatsapp_number = payload.getString("whatsapp_number");
            }

            if (payload.has("address") && !payload.isNull("address")) {
                this.address = payload.getString("address");
            }

            if (payload.has("contact_1_name") && !payload.isNull("contact_1_name")) {
                this.contact_1_name = payload.getString("contact_1_name");
            }

            if (payload.has("contact_1_relationship") && !payload.isNull("contact_1_relationship")) {
                this.contact_1_relationship = payload.getString("contact_1_relationship");
            }

            if (payload.has("contact_1_phone") && !payload.isNull("contact_1_phone")) {
                this.contact_1_phone = payload.getString("contact_1_phone");
            }

            if (payload.has("contact_2_name") && !payload.isNull("contact_2_name")) {
                this.contact_2_name = payload.getString("contact_2_name");
            }

            if (payload.has("contact_2_relationship") && !payload.isNull("contact_2_relationship")) {
                this.contact_2_relationship = payload.getString("contact_2_relationship");
            }

            if (payload.has("contact_2_phone") && !payload.isNull("contact_2_phone")) {
                this.contact_2_phone = payload.getString("contact_2_phone");
            }

            if (payload.has("payment_method") && !payload.isNull("payment_method")) {
                this.payment_method = payload.getString("payment_method");
            }

            if (payload.has("bank_name") && !payload.isNull("bank_name")) {
                this.bank_name = payload.getString("bank_name");
            }

            if (payload.has("bank_code") && !payload.isNull("bank_code")) {
                this.bank_code = payload.getString("bank_code");
            }

            if (payload.has("bank_acct_num") && !payload.isNull("bank_acct_num")) {
                this.bank_acct_num = payload.getString("bank_acct_num");
            }

            if (payload.has("bank_holder_name") && !payload.isNull("bank_holder_name")) {
                this.bank_holder_name = payload.getString("bank_holder_name");
            }

            if (payload.has("mpf_scheme") && !payload.isNull("mpf_scheme")) {
                this.mpf_scheme = payload.getString("mpf_scheme");
            }

            if (payload.has("mpf_employee_type") && !payload.isNull("mpf_employee_type")) {
                this.mpf_employee_type = payload.getString("mpf_employee_type");
            }

            if (payload.has("mpf_employee_num") && !payload.isNull("mpf_employee_num")) {
                this.mpf_employee_num = payload.getString("mpf_employee_num");
            }

            if (payload.has("status") && !payload.isNull("status")) {
                this.status = payload.getString("status");
            }

            if (payload.has("username") && !payload.isNull("username")) {
                this.username = payload.getString("username");
            }

            if (payload.has("password") && !payload.isNull("password")) {
                this.password = payload.getString("password");
            }

            if (payload.has("created_at") && !payload.isNull("created_at")) {
                this.created_at = payload.getString("created_at");
            }

            if (payload.has("updated_at") && !payload.isNull("updated_at")) {
                this.updated_at = payload.getString("updated_at");
            }

            if (payload.has("deleted_at") && !payload.isNull("deleted_at")) {
                this.deleted_at = payload.getString("deleted_at");
            }

            // Read with getInt like id and comp_id. A value that is not numeric therefore aborts
            // the rest of the parse, including localized_name, current_job and stores.
            if (payload.has("lock_version") && !payload.isNull("lock_version")) {
                this.lock_version = payload.getInt("lock_version");
            }

            if (payload.has("localized_name") && !payload.isNull("localized_name")) {
                this.localized_name = payload.getString("localized_name");
            }

            // The nested object is handed whole to JobInformation, which does its own parsing. A
            // value that is not an object makes getJSONObject throw before "stores" is read.
            if (payload.has("current_job") && !payload.isNull("current_job")) {
                JSONObject jobInformationJson = payload.getJSONObject("current_job");
                this.current_job = new JobInformation(jobInformationJson);
            }

            // An inner try lets "stores" be parsed as an array first and then, if that throws, as
            // an object whose values are stores.
            if (payload.has("stores") && !payload.isNull("stores")) {
                try {
                    JSONArray storeJsonArray = payload.getJSONArray("stores");
                    // With an empty array this branch is skipped, so getStores returns null rather
                    // than an empty list, and callers must check for null.
                    if (storeJsonArray.length() > 0) {
                        this.stores = new ArrayList<>();
                        // Each element must be an object. If one is not, the elements before it
                        // have already been added when control moves to the inner catch. There
                        // getJSONObject("stores") throws again because the value is an array, and
                        // the outer catch leaves those earlier stores in place. For example,
                        // [{...}, 5] leaves a list with one Store.
                        for (int i = 0; i < storeJsonArray.length(); i++) {
                            JSONObject storeJson = storeJsonArray.getJSONObject(i);
                            Store store = new Store(storeJson);
                            this.stores.add(store);
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is printed, then parsing falls through to the object form.
                    // Any exception raised there is not caught here and goes to the outer catch.
                    e.printStackTrace();

                    // "stores" may also arrive as an object keyed by store
                    JSONObject storesJsonObject = payload.getJSONObject("stores");

                    // Unlike the array branch, the list is created before checking for entries, so
                    // "stores": {} gives an empty list instead of null.
                    this.stores = new ArrayList<>();
                    // Only the values are kept. The keys are read to look up each value and are
                    // then dropped.
                    Iterator<String> iterator = storesJsonObject.keys();
                    while (iterator.hasNext()) {
                        // Each value must itself be an object. Otherwise getJSONObject throws, and
                        // the list keeps only the stores added before that value.
                        JSONObject storeJson = storesJsonObject.getJSONObject(iterator.next());
                        Store store = new Store(storeJson);
                        this.stores.add(store);
                    }
                }
            }
        } catch (Exception e) {
            // The class's simple name is the log tag. The constructor then returns normally, so
            // callers cannot tell a partial parse from a complete one except by checking fields
            // for null.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getComp_id() {
        return comp_id;
    }

    public void setComp_id(Integer comp_id) {
        this.comp_id = comp_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getFirst_name_en() {
        return first_name_en;
    }

    public void setFirst_name_en(String first_name_en) {
        this.first_name_en = first_name_en;
    }

    public String getLast_name_en() {
        return last_name_en;
    }

    public void setLast_name_en(String last_name_en) {
        this.last_name_en = last_name_en;
    }

    public String getName_tc() {
        return name_tc;
    }

    public void setName_tc(String name_tc) {
        this.name_tc = name_tc;
    }

    public String getFirst_name_tc() {
        return first_name_tc;
    }

    public void setFirst_name_tc(String first_name_tc) {
        this.first_name_tc = first_name_tc;
    }

    public String getLast_name_tc() {
        return last_name_tc;
    }

    public void setLast_name_tc(String last_name_tc) {
        this.last_name_tc = last_name_tc;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getLocation_birth() {
        return location_birth;
    }

    public void setLocation_birth(String location_birth) {
        this.location_birth = location_birth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public String getId_type() {
        return id_type;
    }

    public void setId_type(String id_type) {
        this.id_type = id_type;
    }

    public String getId_num() {
        return id_num;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getId_attachment() {
        return id_attachment;
    }

    public void setId_attachment(String id_attachment) {
        this.id_attachment = id_attachment;
    }

    public String getId_expiry_date() {
        return id_expiry_date;
    }

    public void setId_expiry_date(String id_expiry_date) {
        this.id_expiry_date = id_expiry_date;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public void setWhatsapp_number(String whatsapp_number) {
        this.whatsapp_number = whatsapp_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact_1_name() {
        return contact_1_name;
    }

    public void setContact_1_name(String contact_1_name) {
        this.contact_1_name = contact_1_name;
    }

    public String getContact_1_relationship() {
        return contact_1_relationship;
    }

    public void setContact_1_relationship(String contact_1_relationship) {
        this.contact_1_relationship = contact_1_relationship;
    }

    public String getContact_1_phone() {
        return contact_1_phone;
    }

    public void setContact_1_phone(String contact_1_phone) {
        this.contact_1_phone = contact_1_phone;
    }

    public String getContact_2_name() {
        return contact_2_name;
    }

    public void setContact_2_name(String contact_2_name) {
        this.contact_2_name = contact_2_name;
    }

    public String getContact_2_relationship() {
        return contact_2_relationship;
    }

    public void setContact_2_relationship(String contact_2_relationship) {
        this.contact_2_relationship = contact_2_relationship;
    }

    public String getContact_2_phone() {
        return contact_2_phone;
    }

    public void setContact_2_phone(String contact_2_phone) {
        this.contact_2_phone = contact_2_phone;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_acct_num() {
        return bank_acct_num;
    }

    public void setBank_acct_num(String bank_acct_num) {
        this.bank_acct_num = bank_acct_num;
    }

    public String getBank_holder_name() {
        return bank_holder_name;
    }

    public void setBank_holder_name(String bank_holder_name) {
        this.bank_holder_name = bank_holder_name;
    }

    public String getMpf_scheme() {
        return mpf_scheme;
    }

    public void setMpf_scheme(String mpf_scheme) {
        this.mpf_scheme = mpf_scheme;
    }

    public String getMpf_employee_type() {
        return mpf_employee_type;
    }

    public void setMpf_employee_type(String mpf_employee_type) {
        this.mpf_employee_type = mpf_employee_type;
    }

    public String getMpf_employee_num() {
        return mpf_employee_num;
    }

    public void setMpf_employee_num(String mpf_employee_num) {
        this.mpf_employee_num = mpf_employee_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public Integer getLock_version() {
        return lock_version;
    }

    public void setLock_version(Integer lock_version) {
        this.lock_version = lock_version;
    }

    public String getLocalized_name() {
        return localized_name;
    }

    public void setLocalized_name(String localized_name) {
        this.localized_name = localized_name;
    }

    /**
     * Null when "current_job" was missing or null in the payload, or when parsing stopped before
     * reaching it.
     */
    public JobInformation getCurrent_job() {
        return current_job;
    }

    public void setCurrent_job(JobInformation current_job) {
        this.current_job = current_job;
    }

    /**
     * Returns null unless a list was set with setOther_job, because the JSON constructor does not
     * fill it.
     */
    public ArrayList<JobInformation> getOther_job() {
        return other_job;
    }

    public void setOther_job(ArrayList<JobInformation> other_job) {
        this.other_job = other_job;
    }

    /**
     * Returns the internal list itself, so adding or removing entries changes this object. It may
     * also be null, as described for the stores field.
     */
    public ArrayList<Store> getStores() {
        return stores;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up here.
     */
    public void setStores(ArrayList<Store> stores) {
        this.stores = stores;
    }
}
