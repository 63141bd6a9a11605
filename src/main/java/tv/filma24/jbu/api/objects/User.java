/*
 * Holds a user account record whose public fields Gson maps from JSON keys through SerializedName,
 * and prints all of them as labeled lines.
 */
package tv.filma24.jbu.api.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tv.filma24.jbu.helpers.GeneralUtils;

public class User {

    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("surname")
    @Expose
    public String surname;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("birthday")
    @Expose
    public String birthday;
    @SerializedName("registerDate")
    @Expose
    public String registerDate;
    @SerializedName("lastLogin")
    @Expose
    public String lastLogin;
    @SerializedName("hidden")
    @Expose
    public String hidden;

    /**
     * id and v come from "_id" and "__v" and are not constructor parameters, so they stay null
     * unless set directly or by Gson.
     */
    @SerializedName("_id")
    @Expose
    public String id;
    @SerializedName("__v")
    @Expose
    public Integer v;

    /**
     * Passes the three date fields through dateParser on a new GeneralUtils instance on each call;
     * the other fields print as stored, with null shown as "null".
     */
    @Override
    public String toString() {
        GeneralUtils tools = new GeneralUtils();
        return "ID: "+id +
                "\nUsername: "+username +
                "\nEmail: "+email +
                "\nPassword: "+password +
                "\nName: "+name+
                "\nSurname: "+surname +
                "\nBirthday: "+tools.dateParser(birthday) +
                "\nDate of registration: "+tools.dateParser(registerDate) +
                "\nLast logged in on: "+tools.dateParser(lastLogin) +
                "\nIs hidden: "+hidden ;
    }

    /**
     * Takes every field except id and v, in the order they are declared.
     */
    public User(String username, String email, String name, String surname, String password, String birthday, String registerDate, String lastLogin, String hidden) {
        this.username = username;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.password = password;
        this.birthday = birthday;
        this.registerDate = registerDate;
        this.lastLogin = lastLogin;
        this.hidden = hidden;
    }
}
