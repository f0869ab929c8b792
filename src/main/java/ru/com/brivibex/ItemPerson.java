/*
 * Plain holder for one person's record: a photo Bitmap plus text fields for birth and death years,
 * full name, both parents' names, gender, and birth and death places. Values go in through the
 * full constructor or the setters and come out through the getters, with no checks, so any of them
 * may be null. The fields have package access, so classes in this package can also read and write
 * them directly; Gender is reached only that way, having no getter or setter.
 */
package ru.com.brivibex;

import android.graphics.Bitmap;

//данные по персоне
public class ItemPerson {
    Bitmap image; //Фото
    String Birth; //Год рождения
    String Death; //Год смерти
    String Person; //Полное имя
    String Father; //Полное имя отца
    String Mother; //Полное имя матери
    String Gender; //Пол
    String Placeb; //Место рождения
    String Placed; //Место смерти

    /**
     * Leaves every field null until it is set.
     */
    public ItemPerson() {
    }

    /**
     * Arguments follow the field order: image, birth, death, person, father, mother, gender, birth
     * place, death place.
     */
    public ItemPerson(Bitmap image, String birth, String death, String person, String father, String mother, String gender, String placeb, String placed) {
        this.image = image;
        Birth = birth;
        Death = death;
        Person = person;
        Father = father;
        Mother = mother;
        Gender = gender;
        Placeb = placeb;
        Placed = placed;
    }

    public String getBirth() {
        return Birth;
    }

    /**
     * Writes Birth, the field read by getBirth.
     */
    public void setBurth(String burth) {
        Birth = burth;
    }

    public String getDeath() {
        return Death;
    }

    public void setDeath(String death) {
        Death = death;
    }

    public String getPerson() {
        return Person;
    }

    public void setPerson(String person) {
        Person = person;
    }

    public String getFather() {
        return Father;
    }

    public void setFather(String father) {
        Father = father;
    }

    public String getMother() {
        return Mother;
    }

    public void setMother(String mother) {
        Mother = mother;
    }

    public String getPlaceb() {
        return Placeb;
    }

    public void setPlaceb(String placeb) {
        Placeb = placeb;
    }

    public String getPlaced() {
        return Placed;
    }

    public void setPlaced(String placed) {
        Placed = placed;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

}
