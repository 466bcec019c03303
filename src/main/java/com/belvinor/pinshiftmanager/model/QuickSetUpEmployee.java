/*
 * Holds a trimmed employee record of id, name and position for quick setup. It is built empty,
 * from a full Employee, or in bulk from a list of employees. Its nested Serializer writes exactly
 * those three keys, and QuicksetupDataWrapper registers it when building its JSON.
 */
package com.belvinor.pinshiftmanager.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class QuickSetUpEmployee implements Serializable {
    private Integer id;
    /**
     * Empty-string defaults give a no-argument instance a non-null name and position, while id
     * starts as null.
     */
    private String name = "";
    private String position = "";

    public QuickSetUpEmployee() {

    }

    public QuickSetUpEmployee(Employee employee) {
        this.id = employee.id;
        this.name = employee.display_name;
        this.position = employee.getStore_position_name();
    }

    /**
     * Converts the list in order, one entry per employee; an empty list yields an empty list.
     */
    public static ArrayList<QuickSetUpEmployee> fromEmployees(ArrayList<Employee> employees) {
        ArrayList<QuickSetUpEmployee> quickSetUpEmployees = new ArrayList<>();
        for (int i = 0; i < employees.size(); i++) {
            Employee employee = employees.get(i);
            quickSetUpEmployees.add(new QuickSetUpEmployee(employee));
        }
        return quickSetUpEmployees;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof QuickSetUpEmployee))
            return false;
        QuickSetUpEmployee employee = (QuickSetUpEmployee) obj;
        return (this.getId() != null && employee.getId() != null &&
                Objects.equals(this.getId(), employee.getId()) && Objects.equals(this.getName(), employee.getName()) && Objects.equals(this.getPosition(), employee.getPosition()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId(), this.getName(), this.getPosition());
    }

    public static class Serializer implements JsonSerializer<QuickSetUpEmployee> {
        @Override
        public JsonElement serialize(QuickSetUpEmployee empl, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject json = new JsonObject();
            json.addProperty("id", empl.id);
            json.addProperty("name", empl.name);
            json.addProperty("position", empl.position);

            return json;
        }
    }
}
