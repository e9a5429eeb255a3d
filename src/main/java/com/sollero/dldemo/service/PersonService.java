/*
 * Parses user-profile responses into PersonModel objects in four shapes: a flat array under
 * msgdata.data, one record in msgdata, the flat array minus one given user, and an array of arrays
 * split into groups. Each method is static and independent, with no shared state. Each checks msg
 * first and returns an empty list when it is not 1. Otherwise, a missing key in any element it
 * reads throws JSONException out of the call, and nothing is returned.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.PersonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonService {
    /**
     * Maps every element of msgdata.data, in order, to a PersonModel. The telephone value is read
     * from the telphone key, and the group is left empty because array items are not read for it.
     */
    public static List<PersonModel> getJSONlistshops(String json) throws Exception {
        JSONObject jsonobj = new JSONObject(json);

        List<PersonModel> personmodel = new ArrayList<PersonModel>();
        JSONArray array = null;
        int id, msg;
        String nick_name, user_name, address, mobile, avatar, qq, email, birthday, telephone, sex, group;
        msg = jsonobj.getInt("msg");
        if (msg == 1) {
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                if (i <= array.length() - 1) {
                    JSONObject item = array.getJSONObject(i);
                    id = item.getInt("id");
                    user_name = item.getString("user_name");
                    email = item.getString("email");
                    nick_name = item.getString("nick_name");
                    avatar = item.getString("avatar");
                    sex = item.getString("sex");
                    birthday = item.getString("birthday");
                    telephone = item.getString("telphone");
                    mobile = item.getString("mobile");
                    qq = item.getString("qq");
                    address = item.getString("address");
                    group = "";

                    personmodel.add(new PersonModel(id, user_name, email, nick_name, avatar, sex, birthday, telephone, mobile, qq, address, group));
                }
            }
            return personmodel;

        } else {
            return personmodel;
        }
    }

    /**
     * Reads one profile from msgdata and returns it as a one-element list, or an empty list when
     * msg is not 1. Unlike the array forms, it reads the group from the group_neme key and leaves
     * qq empty.
     */
    public static List<PersonModel> getJSONlistshops2(String json) throws Exception {
        JSONObject jsonobj = new JSONObject(json);
        List<PersonModel> personmodel = new ArrayList<PersonModel>();
        JSONObject array = null;
        int id, msg;
        String nick_name, user_name, address, mobile, avatar, qq, email, birthday, telephone, sex, group;
        msg = jsonobj.getInt("msg");
        if (msg == 1) {
            array = jsonobj.getJSONObject("msgdata");
            id = array.getInt("id");
            user_name = array.getString("user_name");
            email = array.getString("email");
            nick_name = array.getString("nick_name");
            avatar = array.getString("avatar");
            sex = array.getString("sex");
            birthday = array.getString("birthday");
            telephone = array.getString("telphone");
            mobile = array.getString("mobile");
            qq = "";
            address = array.getString("address");
            group = array.getString("group_neme");
            personmodel.add(new PersonModel(id, user_name, email, nick_name, avatar, sex, birthday, telephone, mobile, qq, address, group));

            return personmodel;

        } else {
            return personmodel;
        }
    }

    /**
     * Parses like getJSONlistshops but drops any element whose id equals userid. For ids [3, 7, 9]
     * and userid 7, the result holds the profiles for 3 and 9; if no id matches, every element is
     * kept. Only id is read before the check, so the excluded element need not carry the other
     * keys.
     */
    public static List<PersonModel> getJSONlistshops3(String json,int userid) throws Exception {
        JSONObject jsonobj = new JSONObject(json);

        List<PersonModel> personmodel = new ArrayList<PersonModel>();
        JSONArray array = null;
        int id, msg;
        String nick_name, user_name, address, mobile, avatar, qq, email, birthday, telephone, sex, group;
        msg = jsonobj.getInt("msg");
        if (msg == 1) {
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                if (i <= array.length() - 1) {
                    JSONObject item = array.getJSONObject(i);
                    id = item.getInt("id");
                    // skip the given user
                    if(id!=userid){
                        user_name = item.getString("user_name");
                        email = item.getString("email");
                        nick_name = item.getString("nick_name");
                        avatar = item.getString("avatar");
                        sex = item.getString("sex");
                        birthday = item.getString("birthday");
                        telephone = item.getString("telphone");
                        mobile = item.getString("mobile");
                        qq = item.getString("qq");
                        address = item.getString("address");
                        group = "";

                        personmodel.add(new PersonModel(id, user_name, email, nick_name, avatar, sex, birthday, telephone, mobile, qq, address, group));
                    }
                }
            }
            return personmodel;

        } else {
            return personmodel;
        }
    }

    /**
     * Returns one list per inner array of msgdata.data, keeping both outer and inner order. For
     * example, data [[a, b], []] gives two lists of sizes 2 and 0, so an empty group stays as an
     * empty list rather than being dropped. Each element of data must itself be an array, or
     * getJSONArray throws.
     */
    public static List<List<PersonModel>> getJSONlist(String json) throws Exception {
        JSONObject jsonobj = new JSONObject(json);

        List<List<PersonModel>> GroupList=new ArrayList<List<PersonModel>>();
        List<PersonModel> userList;

        JSONArray arrayALl = null,arrayUser=null;
        int id, msg;
        String nick_name, user_name, address, mobile, avatar, qq, email, birthday, telephone, sex, group;
        msg = jsonobj.getInt("msg");
        if (msg == 1) {
            arrayALl = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0; i < arrayALl.length(); i++) {
                if (i <= arrayALl.length() - 1) {
                    arrayUser = arrayALl.getJSONArray(i);
                    // A fresh list per group keeps the groups apart. Reusing one list would make
                    // every entry of GroupList refer to the same people.
                    userList = new ArrayList<PersonModel>();
                    for (int j = 0; j < arrayUser.length(); j++) {
                        if (j <= arrayUser.length() - 1) {
                            JSONObject item = arrayUser.getJSONObject(j);
                            id = item.getInt("id");
                            user_name = item.getString("user_name");
                            email = item.getString("email");
                            nick_name = item.getString("nick_name");
                            avatar = item.getString("avatar");
                            sex = item.getString("sex");
                            birthday = item.getString("birthday");
                            telephone = item.getString("telphone");
                            mobile = item.getString("mobile");
                            qq = item.getString("qq");
                            address = item.getString("address");
                            // The group is left empty here too; grouping shows only in which inner
                            // list a person sits.
                            group = "";
                            userList.add(new PersonModel(id, user_name, email, nick_name, avatar, sex, birthday, telephone, mobile, qq, address, group));
                        }else{
                            return  GroupList;
                        }

                    }
                    // Groups are appended in outer-array order, so index k of the result matches
                    // index k of data.
                    GroupList.add(userList);
                }
            }
            return GroupList;

        } else {
            return GroupList;
        }
    }

}
