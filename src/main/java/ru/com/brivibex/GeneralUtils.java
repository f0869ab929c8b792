/*
 * Builds HTML pages of person cards: BeginHTML or Begin3DHTML produces the head, the stylesheet
 * and an open body, and DrawHMen, Draw3DHMen, DrawIcon or DrawMenRing then append cards that use
 * the CSS classes that stylesheet defines. The cards, the name lookups and the date conversion all
 * read shared settings from GeneralValues: photo and image folders, font codes, the name list
 * listMans, and the date pattern and separator. ReFormatDate also writes its validity flag
 * isFalidDate back there. Date text typed in the user's pattern becomes yyyyMMdd through
 * ReFormatDate for parsing, or display text through FormatDateTime and MultiFormatDateTime. The
 * remaining static members handle strings, fonts, screen size, files and bitmaps, while the
 * instance methods use the Application context to show toasts, insert images and start share or
 * store intents.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**
 * Extends Application so the instance methods can call getPackageManager, getResources,
 * getContentResolver and startActivity directly; the static helpers need no instance at all.
 */
public class GeneralUtils extends Application {

    private static String TAG = "FAMILYTREELOG1";
    /**
     * Pattern yyyyMMddHHmmss, shared by parseDateTime and formatDateTime; 15 Mar 1950 14:30:05
     * formats as 19500315143005.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Pattern yyyyMMdd, shared by parseDate and formatDate; it is also the shape ReFormatDate
     * produces, which getStringDate parses here.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

   /*
   * Заголовок HTML для 3D
   * */
   static public String Begin3DHTML() {

      // Concatenates a fixed head: meta charset, a reset stylesheet, the card classes and the 3D
      // rules. The returned text ends with an open body tag, so the caller appends card markup and
      // closes body and html itself.
      String fml = "";

      fml += "<?xml version='1.0' encoding='UTF-8' ?>";
      fml += "<html>";

      fml += "<head>";

      fml += "<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
      fml += "</head>";

      fml += "<style type='text/css'>";
      fml += "html{color:#000;background:#ffffff;}";
      fml += "a{cursor:pointer;}";
      fml += "html,body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,form,fieldset,legend,input,textarea,p,blockquote,th,td{margin:0;padding:0;}";
      fml += "table{border-collapse:collapse;border-spacing:0;}";
      fml += "fieldset,img{border:0;}";
      fml += "address,caption,cite,code,dfn,em,strong,th,var{font-style:normal;font-weight:normal;}";
      fml += "li{list-style:none;}";
      fml += "caption,th{text-align:left;}";
      fml += "q:before,q:after{content:'';}";
      fml += "abbr,acronym {border:0;font-variant:normal;}";
      fml += "sup {vertical-align:text-top;}";
      fml += "sub {vertical-align:text-bottom;}";
      fml += "input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit;outline-style:none;outline-width:0pt;}";
      fml += "legend{color:#000;}";
      fml += "a:focus,object,h1,h2,h3,h4,h5,h6{-moz-outline-style: none; border:0px;}";
      fml += "strong {font-weight: bold;}";

      fml += "body, html {";
      fml += "overflow: hidden;";
      fml += "font-family: Helvetica, Arial, sans-serif;";
      fml += "color: #000;";
      fml += "font-size: 11px;";
      fml += "width: 100%;";
      fml += "height: 100%;";
      fml += "background: #ffffff;";
      fml += "}";

      fml += "header {";
      fml += "position: relative;";
      fml += "width: 100%;";
      fml += "height: " + (35) + "px;";
      fml += "margin: 0;";
      fml += "overflow: hidden;";
      fml += "z-index: 5;";
      fml += "line-height: " + (35) + "px;";
      fml += "background: rgba( 0, 0, 0, 0.3 );";
      fml += "color: #fff;";
      fml += "-webkit-transition: height .22s ease-out;";
      fml += "-moz-transition: height .22s ease-out;";
      fml += "-o-transition: height .22s ease-out;";
      fml += "transition: height .22s ease-out;";

      fml += "}";
      fml += "header h1 {";
      fml += "margin: 0 10px;";
      fml += "float: left;";
      fml += "font-family: Armata, Helvetica, Arial, sans-serif;";
      fml += "font-size: " + (18) + "px;";
      fml += "line-height: " + (35) + "px;";
      fml += "}";

      fml += "header .attribution {";
      fml += "color: #eee;";
      fml += "font-size: 13px;";
      fml += "line-height: " + (35) + "px;";
      fml += "float: left;";
      fml += "}";

      fml += "header .attribution a {";
      fml += "color: #fbb9b9;";
      fml += "text-decoration: none;";
      fml += "font-weight: bold;";
      fml += "}";

      fml += "header .attribution a:hover {";
      fml += "color: #fff;";
      fml += "}";

      fml += "header .share div {";
      fml += "float: right;";
      fml += "}";

      fml += "header .share .twitter {";
      fml += "margin-top: 7px;";
      fml += "margin-right: 20px;";
      fml += "}";

      fml += "header .share .plusone {";
      fml += "margin-top: 7px;";
      fml += "}";

      fml += "header .share .facebook {";
      fml += "margin-top: 7px;";
      fml += "margin-right: 140px;";
      fml += "}";

      // The spin keyframes turn an element once around the Y axis; the vendor-prefixed copies
      // repeat the same rule for engines that need a prefix.
      fml += "@-webkit-keyframes spin {";
      fml += "0% { -webkit-transform: rotateY( 0deg ); }";
      fml += "100% { -webkit-transform: rotateY( 360deg ); }";
      fml += "}";

      fml += "@-moz-keyframes spin {";
      fml += "0% { -moz-transform: rotateY( 0deg ); }";
      fml += "100% { -moz-transform: rotateY( 360deg ); }";
      fml += "}";

      fml += "@-ms-keyframes spin {";
      fml += "0% { -ms-transform: rotateY( 0deg ); }";
      fml += "100% { -ms-transform: rotateY( 360deg ); }";
      fml += "}";

      fml += "@-o-keyframes spin {";
      fml += "0% { -o-transform: rotateY( 0deg ); }";
      fml += "100% { -o-transform: rotateY( 360deg ); }";
      fml += "}";

      fml += "@keyframes spin {";
      fml += "0% { transform: rotateY( 0deg ); }";
      fml += "100% { transform: rotateY( 360deg ); }";
      fml += "}";


      // Perspective on body gives depth to the translate3d and rotateY transforms of the cards;
      // its origin sits at the left edge, 20% down.
      fml += "body {";

      fml += "-webkit-perspective: 3000px;";
      fml += "-moz-perspective: 3000px;";
      fml += "-ms-perspective: 3000px;";
      fml += "-o-perspective: 3000px;";
      fml += "perspective: 3000px;";

      fml += "-webkit-perspective-origin: 0 20%;";
      fml += "-moz-perspective-origin: 0 20%;";
      fml += "-ms-perspective-origin: 0 20%;";
      fml += "-o-perspective-origin: 0 20%;";
      fml += "perspective-origin: 0 20%;";

      fml += "}";

      // .tree spins forever with an 18 s period about its top centre, and preserve-3d keeps its
      // children in the same 3D space so they turn with it.
      fml += ".tree {";
      fml += "margin: 0 auto;";

      fml += "position: relative;";

      fml += "-webkit-animation: spin 18s infinite linear;";
      fml += "-moz-animation: spin 18s infinite linear;";
      fml += "-ms-animation: spin 18s infinite linear;";
      fml += "-o-animation: spin 18s infinite linear;";
      fml += "animation: spin 18s infinite linear;";

      fml += "-webkit-transform-origin: 50% 0;";
      fml += "-moz-transform-origin: 50% 0;";
      fml += "-ms-transform-origin: 50% 0;";
      fml += "-o-transform-origin: 50% 0;";
      fml += "transform-origin: 50% 0;";

      fml += "-webkit-transform-style: preserve-3d;";
      fml += "-moz-transform-style: preserve-3d;";
      fml += "-ms-transform-style: preserve-3d;";
      fml += "-o-transform-style: preserve-3d;";
      fml += "transform-style: preserve-3d;";
      fml += "}";

      // Every descendant of .tree is placed absolutely and transformed about its own top-left
      // corner, which the translate3d and rotations from Draw3DHMen rely on.
      fml += ".tree * {";
      fml += "position: absolute;";

      fml += "-webkit-transform-origin: 0 0;";
      fml += "-moz-transform-origin: 0 0;";
      fml += "-ms-transform-origin: 0 0;";
      fml += "-o-transform-origin: 0 0;";
      fml += "transform-origin: 0 0;";
      fml += "}";

      fml += ".shadow {";
      fml += "background:#bbb;";
      fml += "border:1px solid #ddd;";
      fml += "width:200px;";
      fml += "}";

      // blockm, blockw and blockn are the card backgrounds the Draw methods pick for gender 0,
      // gender 1 and any other value; each is shifted 3 px up and left.
      fml += ".blockm {";
      fml += "background:#00ffff;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";
      fml += "}";

      fml += ".blockw {";
      fml += "background:#ffc0cb;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";
      fml += "}";

      fml += ".blockr {";
      fml += "background:#0fc;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";
      fml += "}";

      fml += ".blockn {";
      fml += "background:#8f8989;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";
      fml += "}";

      // roundm, roundw and roundn are the photo frames that match the card colours; roundb is the
      // black frame the Draw methods use whenever the end date is not blank.
      fml += ".roundn {";
      fml += "border-radius: 5px"; // * Радиус скругления *
      fml += "border: 3px solid #d0d3db"; // * Параметры рамки *
      fml += "box-shadow: 0 0 7px #666"; // * Параметры тени *
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundm {";
      fml += "border-radius: 5px"; // * Радиус скругления *
      fml += "border: 3px solid #00ffff"; // * Параметры рамки *
      fml += "box-shadow: 0 0 7px #666"; // * Параметры тени *
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundw {";
      fml += "border-radius: 5px"; // * Радиус скругления *
      fml += "border: 3px solid #ffc0cb"; // * Параметры рамки *
      fml += "box-shadow: 0 0 7px #666"; // * Параметры тени *
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundb {";
      fml += "border-radius: 5px"; // * Радиус скругления *
      fml += "border: 3px solid black"; // * Параметры рамки *
      fml += "box-shadow: 0 0 7px #666"; // * Параметры тени *
      fml += "radius: 16px";
      fml += "}";


      fml += "</style>";

      fml += "<body";
      fml += ">";

      return fml;
   }

   /*
   * Заголовок HTML
   * */
   static public String BeginHTML() {

      // Same head as Begin3DHTML without the reset rules and the 3D spin, keeping the card and
      // frame classes the 2D drawing methods use; it also ends with an open body tag.
      String fml = "";

      fml += "<?xml version='1.0' encoding='UTF-8' ?>";
      fml += "<html>";


      fml += "<head>";

      fml += "<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
      fml += "</head>";

      fml += "<style type='text/css'>";
      fml += ".shadow {";
      fml += "background:#bbb;";
      fml += "border:1px solid #ddd;";
      fml += "width:200px;";

      fml += "}";

      fml += ".blockm {";
      fml += "background:#00ffff;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";

      fml += "}";

      fml += ".blockw {";
      fml += "background:#ffc0cb;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";

      fml += "}";

      fml += ".blockr {";
      fml += "background:#0fc;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";

      fml += "}";

      fml += ".blockn {";
      fml += "background:#8f8989;";
      fml += "border:1px solid #6b6b6b;";
      fml += "position:relative;";
      fml += "padding:5px;";
      fml += "top:-3px;";
      fml += "left:-3px;";

      fml += "}";

      fml += ".roundn {";
      fml += "border-radius: 5px; /* Радиус скругления */";
      fml += "border: 3px solid #d0d3db; /* Параметры рамки */";
      fml += "box-shadow: 0 0 7px #666; /* Параметры тени */";
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundm {";
      fml += "border-radius: 5px; /* Радиус скругления */";
      fml += "border: 3px solid #00ffff; /* Параметры рамки */";
      fml += "box-shadow: 0 0 7px #666; /* Параметры тени */";
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundw {";
      fml += "border-radius: 5px; /* Радиус скругления */";
      fml += "border: 3px solid #ffc0cb; /* Параметры рамки */";
      fml += "box-shadow: 0 0 7px #666; /* Параметры тени */";
      fml += "radius: 16px";
      fml += "}";

      fml += ".roundb {";
      fml += "border-radius: 5px; /* Радиус скругления */";
      fml += "border: 3px solid black; /* Параметры рамки */";
      fml += "box-shadow: 0 0 7px #666; /* Параметры тени */";
      fml += "radius: 16px";
      fml += "}";

      fml += "</style>";

      fml += "<body";
      fml += ">";

      return fml;

   }

   /*
   * Нарисовать мужчину в виде заголовка
   * */
   static public String DrawHMen(int iLevel, int x, int y,
                                 String Fam, String S_Dat, String E_Dat, int gender) {


      // Builds one 180x60 card placed absolutely at (x, y) px: a coloured block div, a 32 px
      // photo, then the name and the bracketed date range.
      String sBody = "";
      String sFile;

      // The photo is looked up as fotoPath + name + .jpg, so two people with the same name share
      // one photo file.
      sFile = GeneralValues.fotoPath + Fam + ".jpg";

      // The File is made from the raw path before htmlEncode, because encoding turns characters
      // such as & into entities that are not in the real file name.
      File fFoto = new File(sFile);
      sFile = TextUtils.htmlEncode(sFile);

      // gender 0 and 1 pick the two coloured block styles; any other value uses the neutral grey
      // style.
      if (gender == 0) {

         sBody += "<div class='blockm' style='POSITION:absolute;LEFT:" + x + "px;TOP:" + y + "px;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            // A non-blank end date selects the black round border, whatever gender is.
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" +"32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         } else {
            // Without a photo file, empty.png from mainPath takes its place and follows the same
            // frame rule.
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         }

      } else if (gender == 1) {

         sBody += "<div class='blockw' style='POSITION:absolute;LEFT:" + x + "px;TOP:" + y + "px;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         }

      } else {

         sBody += "<div class='blockn' style='POSITION:absolute;LEFT:" + x + "px;TOP:" + y + "px;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         }
      }

      // sf collects the font tag attributes from the tree font codes; when the codes give no face,
      // style or size it stays empty, and no font tag wraps the text.
      String sf = "";

      if ((getiFontName(GeneralValues.fontnametree) != "")) sf = " face=" + "'" + getiFontName(GeneralValues.fontnametree) + "'";
      if ((getiFontStyle(GeneralValues.fontstyletree) != "")) sf += " style=" + "'" + getiFontStyle(GeneralValues.fontstyletree) + "'";
      // getiFontSize gives -2..2; 0 adds nothing and a positive value needs an explicit plus, e.g.
      // code 3 gives size=+1 and code 0 gives size=-2.
      if ((getiFontSize(GeneralValues.fontsizetree) != 0)) {
         if (getiFontSize(GeneralValues.fontsizetree) > 0) {
            sf += " size=" + "+" + getiFontSize(GeneralValues.fontsizetree);
         } else {
            sf += " size=" + getiFontSize(GeneralValues.fontsizetree);
         }
      }

      if (sf != "") sBody += "<font" + sf + ">";

      // The name and the dates are HTML-encoded so characters like < or & in them show as text.
      sBody += TextUtils.htmlEncode(Fam);
      sBody += "<br><i>" + TextUtils.htmlEncode(DateName(S_Dat, E_Dat)) + "</i>";

      if (sf != "") sBody += "</font>";

      sBody += "</div>";

      return sBody;
   }

   /**
    * Integer division happens before the widening to double, so the result is a whole number from
    * 0 to 359.
    */
   static public double randomUgol() {

      // Each call creates a new generator seeded with the current millisecond, so calls within the
      // same millisecond return the same value.
      Random random = new Random(new java.util.Date().getTime());
      return random.nextInt(3600)/10;

   }

   static public double randomIncline() {

      Random random = new Random(new java.util.Date().getTime());
      // nextInt(1500)/100 is integer division, so the result is a whole number from 0 to 14.
      return random.nextInt(1500)/100;

   }

   static public double randomDouble(int iDip) {

      Random random = new Random(new java.util.Date().getTime());
      // Returns a whole number from 0 to iDip - 1; iDip must be positive or nextInt throws.
      return random.nextInt(iDip);

   }

   /**
    * Builds a card like DrawHMen inside an outer 200x26 div that is moved and turned in 3D; the
    * transforms take effect within the perspective set up by Begin3DHTML.
    */
   static public String Draw3DHMen(int iLevel, int x, int y,
                                   String Fam, String S_Dat, String E_Dat, int gender,
                                   int iPlus) {

      String sBody = "";
      String sFile;
      double ugol, incl;

      // Each card gets its own random yaw of 0..359 and a tilt of 0 to -14 degrees, so the cards
      // face different ways.
      incl = -randomIncline();
      ugol = randomUgol();

      // The horizontal offset is screenMean + 50 px per iPlus, e.g. screenMean 400 and iPlus 2
      // give 500.0px; y / 3 is integer division before the cast, so y 100 gives 33.0px.
      sBody += "<div style=\"width:200px;height:26px;transform:translate3d(" + (((double) GeneralValues.screenMean + (double) (iPlus * 50))) + "px," + ((double) (y / 3)) + "px" + ",0px)" +
         " rotateX(" + 0 + "deg) rotateY(" + ugol + "deg) rotateZ(" + incl + "deg);\">";

      sFile = GeneralValues.fotoPath + Fam + ".jpg";

      File fFoto = new File(sFile);
      sFile = TextUtils.htmlEncode(sFile);

      if (gender == 0) {

         // Unlike DrawHMen, the inner card has no LEFT or TOP; its place comes only from the outer
         // transform.
         sBody += "<div class='blockm' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         }

      } else if (gender == 1) {

         sBody += "<div class='blockw' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         }

      } else {

         sBody += "<div class='blockn' style='POSITION:absolute;WIDTH:180px;HEIGHT:60px'>";

         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         }
      }

      String sf = "";

      if ((getiFontName(GeneralValues.fontnametree) != "")) sf = " face=" + "'" + getiFontName(GeneralValues.fontnametree) + "'";
      if ((getiFontStyle(GeneralValues.fontstyletree) != "")) sf += " style=" + "'" + getiFontStyle(GeneralValues.fontstyletree) + "'";
      if ((getiFontSize(GeneralValues.fontsizetree) != 0)) {
         if (getiFontSize(GeneralValues.fontsizetree) > 0) {
            sf += " size=" + "+" + getiFontSize(GeneralValues.fontsizetree);
         } else {
            sf += " size=" + getiFontSize(GeneralValues.fontsizetree);
         }
      }

      if (sf != "") sBody += "<font" + sf + ">";

      sBody += TextUtils.htmlEncode(Fam);
      sBody += "<br><i>" + TextUtils.htmlEncode(DateName(S_Dat, E_Dat)) + "</i>";

      if (sf != "") sBody += "</font>";

      // Two closing divs: the first for the inner card, the second for the outer transformed
      // wrapper.
      sBody += "</div>";
      sBody += "</div>";

      return sBody;
   }

   /*
   * Период дат в скобках
   * */
   static public String DateName(String S_Dat, String E_Dat) {

      String RetName = "";

      // (1900, 1980) gives (1900-1980), a blank start with 1980 gives (-1980), 1900 with a blank
      // end gives (1900), and two blank values give an empty string. Blankness is tested after
      // trim, but the untrimmed text is appended.
      if (S_Dat.trim().length() > 0 || E_Dat.trim().length() > 0) {

         RetName += "(";

         if (S_Dat.trim().length() > 0) RetName += S_Dat;

         if (E_Dat.trim().length() > 0)
            RetName += "-" + E_Dat;

         RetName += ")";

      }

      return RetName;

   }

   /*
   * Нарисовать ИКОНКУ
   * */

   static public String DrawIcon(String Fam, String S_Dat, String E_Dat, int gender) {

      // Returns only the 32 px img tag of DrawHMen, with the same photo-or-empty.png and frame
      // rules, and no card or text.
      String sBody = "";
      String sFile;

      sFile = GeneralValues.fotoPath + Fam + ".jpg";

      File fFoto = new File(sFile);
      sFile = TextUtils.htmlEncode(sFile);

      if (gender == 0) {
         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundm\">";
            }
         }
      } else if (gender == 1) {
         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundw\">";
            }
         }
      } else {
         if (fFoto.exists()) {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + sFile + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         } else {
            if (E_Dat.trim().length() > 0) {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundb\">";
            } else {
               sBody += "<img src='file://" + GeneralValues.mainPath + "empty.png" + "' witdth=" + "32" + " height=" + "32" + " align=left class=\"roundn\">";
            }
         }
      }

      return sBody;

   }


   /*
   * Нарисовать мужчину в виде кольца
   * */
   static public String DrawMenRing(String Fam, String S_Dat, String E_Dat, int gender) {

      String sBody = "";

      // The cell background uses the same three colours as blockm, blockw and blockn; the cell
      // holds the name and the bracketed dates in the tree font, and the caller supplies the
      // surrounding row and table.
      if (gender == 0) {
         sBody += "<td bgcolor=#00ffff>";
      } else if (gender == 1) {
         sBody += "<td bgcolor=#ffc0cb>";
      } else {
         sBody += "<td bgcolor=#8f8989>";
      }

      DrawIcon(Fam, S_Dat, E_Dat, gender);

      String sf = "";

      if ((getiFontName(GeneralValues.fontnametree) != "")) sf = " face=" + "'" + getiFontName(GeneralValues.fontnametree) + "'";
      if ((getiFontStyle(GeneralValues.fontstyletree) != "")) sf += " style=" + "'" + getiFontStyle(GeneralValues.fontstyletree) + "'";
      if ((getiFontSize(GeneralValues.fontsizetree) != 0)) {
         if (getiFontSize(GeneralValues.fontsizetree) > 0) {
            sf += " size=" + "+" + getiFontSize(GeneralValues.fontsizetree);
         } else {
            sf += " size=" + getiFontSize(GeneralValues.fontsizetree);
         }
      }

      if (sf != "") sBody += "<font" + sf + ">";

      sBody += TextUtils.htmlEncode(Fam);
      sBody += "<br><i>" + TextUtils.htmlEncode(DateName(S_Dat, E_Dat)) + "</i>";

      if (sf != "") sBody += "</font>";

      sBody += "</td>";

      return sBody;

   }

   /*
   * Номер мужчины в массиве по его имени
   * */
   static public int iRetrFather(String Key) {

      // Linear, case-insensitive search of GeneralValues.listMans that returns the index of the
      // first match, or -1 when Key is blank or not found.
      int iRet = -1;

      if (Key.trim().length() > 0) {

         for (int i = 0; i < GeneralValues.listMans.size(); i++) {


            if (GeneralValues.listMans.get(i).equalsIgnoreCase(Key)) {

               iRet = i;
               break;
            }

         }

      }

      return iRet;

   }

   /*
   * Номер женщины в массиве по его имени
   * */
   static public int iRetrMother(String Key) {

      // Same search as iRetrFather, over listMans.
      int iRet = -1;

      if (Key.trim().length() > 0) {

         for (int i = 0; i < GeneralValues.listMans.size(); i++) {


            if (GeneralValues.listMans.get(i).equalsIgnoreCase(Key)) {

               iRet = i;
               break;
            }

         }

      }

      return iRet;

   }

   /*
   * Номер человека в массиве по его имени
   * */
   static public int iRetrPerson(String Key) {

      // Same search as iRetrFather; iParentPerson relies on it.
      int iRet = -1;

      if (Key.trim().length() > 0) {

         for (int i = 0; i < GeneralValues.listMans.size(); i++) {


            if (GeneralValues.listMans.get(i).equalsIgnoreCase(Key)) {

               iRet = i;
               break;
            }

         }

      }

      return iRet;

   }

   /*
   * Номер в переданном списке по имени
   * */
   static public int iRetrPersona(ArrayList<String> fileList, String Key) {

      // Same first-match, case-insensitive search, but over the given list instead of listMans; a
      // blank Key gives -1 without scanning.
      int iRet = -1;

      if (Key.trim().length() > 0) {

         for (int i = 0; i < fileList.size(); i++) {

            if (fileList.get(i).equalsIgnoreCase(Key)) {

               iRet = i;
               break;
            }

         }

      }

      return iRet;

   }

   /*
   * Номер в массиве  по значению
   * */
   static public int parentPerson(String Key, String persons) {

      // persons is a colon-separated list, and the result is the position of Key within it, e.g.
      // Key bob in Ann:Bob gives 1; blank persons or no match give -1.
      int iRet = -1;

      if (persons.trim().length() > 0) {

         String[] personMasss = persons.split("\\:");

         for (int i = 0; i < personMasss.length; i++) {

            if (personMasss[i].equalsIgnoreCase(Key)) {

               iRet = i;
               break;
            }
         }
      }
      return iRet;
   }

   /*
   * Номер Мужа или Жены
   * */
   static public int iParentPerson(String persons) {

      // Takes the first name in the colon-separated list and returns its index in listMans, e.g.
      // Ann:Bob looks up Ann; blank persons gives -1.
      int iRet = -1;

      if (persons.trim().length() > 0) {

         String[] personMasss = persons.split("\\:");

         iRet = iRetrPerson(personMasss[0]);

      }
      return iRet;
   }

   /**
    * Instance method that tests case-insensitive membership in listMans; a blank Key counts as
    * present and returns true.
    */
   public boolean isPerson(String Key) {

      boolean iRet = true;

      if (Key.trim().length() > 0) {

         iRet = false;

         for (int i = 0; i < GeneralValues.listMans.size(); i++) {

            if (GeneralValues.listMans.get(i).equalsIgnoreCase(Key)) {

               iRet = true;
               break;
            }

         }

      }

      return iRet;

   }


   /**
    * Reads a text file line by line with the platform default charset and returns it as one italic
    * paragraph, with each line followed by a br tag.
    */
   static public String LoadStringHTML(String sLoad) {

      String fml = "";

      try {

         File file = new File(sLoad);
         FileInputStream fis = new FileInputStream(file);

         InputStreamReader isr = new InputStreamReader(fis);
         BufferedReader br = new BufferedReader(isr);

         fml += "<p><i>";

         String line = null;

         while ((line = br.readLine()) != null) {
            fml += line + "<br>";
         }

         fml += "</i></p>";

      } catch (IOException ex) {
      }

      // If the file cannot be opened the result is empty; an error midway returns the text read so
      // far, without the closing tags.
      return fml;
   }

   /*
   * Сравнить даты с точностью до секунды
   * */
   public static int compareToSecond(Date date1, Date date2) {

      // Both dates are printed as fixed-width yyyyMMddHHmmss digits, so string order equals time
      // order while milliseconds are ignored; 10:00:00.100 and 10:00:00.900 compare as 0.
      if (!(date1 == null || date2 == null)) {
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
         return simpleDateFormat.format(date1).compareTo(simpleDateFormat.format(date2));
      }

      // A null on either side also yields 0, the same result as equal dates.
      return 0;
   }

   /*
   * Приведение строки к дате
   * */
   public static Date stringToDate(String sDate) throws ParseException {

      // A fixed day/month/year slash pattern, independent of GeneralValues.format; text that does
      // not match throws ParseException.
      SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
      return formatter.parse(sDate);

   }

   /*
   * Приведение строки к дате
   * */
   public static Date fromString(final String value, final String format) throws ParseException {
      // Parses with any pattern the caller gives; a bad pattern throws IllegalArgumentException,
      // and unmatched text throws ParseException.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
      return simpleDateFormat.parse(value);
   }


   public static Date parseDateTime(final String value) {
      try {
         // Returns null instead of throwing when value does not match yyyyMMddHHmmss.
         return DATE_TIME_FORMAT.parse(value);
      } catch (ParseException e) {
         return null;
      }
   }

   public static Date parseDate(final String value) {
      try {
         // Returns null on a mismatch; ReFormatDate output such as 19500301 parses here.
         return DATE_FORMAT.parse(value);
      } catch (ParseException e) {
         return null;
      }
   }

   public static String formatDateTime(final Date date) {
      // A null date yields an empty string rather than an exception.
      if (date == null) {
         return "";
      }
      return DATE_TIME_FORMAT.format(date);
   }

   public static String formatDate(final Date date) {
      if (date == null) {
         return "";
      }
      return DATE_FORMAT.format(date);
   }

   public static int getDay(Date xdate) {
      SimpleDateFormat sdf = new SimpleDateFormat("dd");
      // Formats the single field and parses it back as a number, so March gives 3, not 03; the
      // default time zone applies.
      return Integer.parseInt(sdf.format(xdate));
   }

   public static int getMonth(Date xdate) {
      SimpleDateFormat sdf = new SimpleDateFormat("MM");
      return Integer.parseInt(sdf.format(xdate));
   }

   public static int getYear(Date xdate) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
      return Integer.parseInt(sdf.format(xdate));
   }

   /*
   * Разница между двумя годами
   * */
   public static int differYear(Date xdate, Date ydate) {

      int ret = 0;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

      // Only calendar years count: 31 Dec 1950 to 1 Jan 1951 gives 1, and the result is negative
      // when ydate is earlier than xdate.
      int y = Integer.parseInt(sdf.format(xdate));
      int y1 = Integer.parseInt(sdf.format(ydate));
      ret = y1 - y;
      return ret;
   }

   public static Date getStringDate(final String sdate) {
      // Trims the text, normalises it to yyyyMMdd with ReFormatDate and parses it, so
      // GeneralValues.isFalidDate is updated as a side effect; text that still does not parse,
      // such as a non-numeric year, returns null.
      return parseDate(ReFormatDate(sdate.trim()));
   }

   /*
   * Приведение к формату даты
   * */
   public static String ReFormatDate(final String sdate) {
      // Missing fields default to day 01, month 01 and year 9999, so an empty string gives
      // 99990101 and a single part such as 1950 gives 19500101.
      String sDay = "01";
      String sMonth = "01";
      String sYear = "9999";
      int iValue = 0;
      // Reset first, since only the three-part branch sets it to true; empty, one-part, two-part
      // and longer inputs all leave it false.
      GeneralValues.isFalidDate = false;

      // Both the pattern and the input are split on the same separator, so formParts[k] names
      // the field held by dateParts[k]; the backslash escapes the separator so a regex
      // metacharacter such as '.' splits literally.
      String formParts[] = GeneralValues.format.split("\\" + GeneralValues.DateSeparate);
      String dateParts[] = sdate.split("\\" + GeneralValues.DateSeparate);

      if (sdate.trim().length() == 0) {
         sDay = "01";
         sMonth = "01";
         sYear = "9999";
      } else if (dateParts.length == 1) {
         sDay = "01";
         sMonth = "01";
         sYear = dateParts[0];
      } else if (dateParts.length == 2) {

         // Two parts are matched against the first two pattern fields, read only as month or year;
         // with pattern yyyy.MM.dd the text 1950.03 gives 19500301, and a day field in those
         // positions is skipped.
         sDay = "01";
         sMonth = "01";
         sYear = "9999";

         if (formParts[0].indexOf("M") != -1) {
            sMonth = dateParts[0];
         } else if (formParts[0].indexOf("y") != -1) {
            sYear = dateParts[0];
         }

         if ((formParts[1].indexOf("M")) != -1) {
            sMonth = dateParts[1];
         } else if (formParts[1].indexOf("y") != -1) {
            sYear = dateParts[1];
         }

         // If the month text is not a number iValue stays 0, which fails the 1..12 check and resets
         // the month to "01".
         try {
            iValue = Integer.parseInt(sMonth);
         } catch (NumberFormatException nf) {
         }

         // The month is checked against 1..12, but the year in this branch is kept as typed.
         if (iValue < 1 || iValue > 12) {
            sMonth = "01";
         }

      } else if (dateParts.length == 3) {

         sDay = "01";
         sMonth = "01";
         sYear = "9999";

         // Each part takes the role named by the pattern field at the same position, e.g. pattern
         // dd.MM.yyyy and text 15.03.1950 give 19500315.
         if (formParts[0].indexOf("d") != -1) {
            sDay = dateParts[0];
         } else if (formParts[0].indexOf("M") != -1) {
            sMonth = dateParts[0];
         } else if (formParts[0].indexOf("y") != -1) {
            sYear = dateParts[0];
         }

         if ((formParts[1].indexOf("d")) != -1) {
            sDay = dateParts[1];
         } else if (formParts[1].indexOf("M") != -1) {
            sMonth = dateParts[1];
         } else if (formParts[1].indexOf("y") != -1) {
            sYear = dateParts[1];
         }

         if ((formParts[2].indexOf("d")) != -1) {
            sDay = dateParts[2];
         } else if (formParts[2].indexOf("M") != -1) {
            sMonth = dateParts[2];
         } else if (formParts[2].indexOf("y") != -1) {
            sYear = dateParts[2];
         }

         try {
            iValue = Integer.parseInt(sDay);
         } catch (NumberFormatException nf) {
         }

         // A day outside 1..31, or one that is not a number, is replaced by 01; the year is never
         // checked.
         if (iValue < 1 || iValue > 31) {
            sDay = "01";
         }

         // iValue is reset so a failed month parse is seen as 0 and falls back to "01" instead of
         // reusing the day value.
         iValue = 0;

         try {
            iValue = Integer.parseInt(sMonth);
         } catch (NumberFormatException nf) {
         }

         if (iValue < 1 || iValue > 12) {
            sMonth = "01";
         }

         GeneralValues.isFalidDate = true;
      }

      // Year, month and day are concatenated; more than three parts keep all the defaults and give
      // 99990101.
      return sYear + sMonth + sDay;
   }

   /*
   * Приведение к формату даты
   * */
   public static String FormatDateTime(final String sdate) {
      // Turns date text in the user's pattern into display text: the day, the short month name
      // from SMonth3 and the year, separated by spaces. GeneralValues.format needs three fields,
      // because the two-part branch reads formParts[2].
      String SDat1 = "";
      String SDat2 = "";
      String SDat3 = "";

      int iValue = 0;

      String formParts[] = GeneralValues.format.split("\\" + GeneralValues.DateSeparate);
      String dateParts[] = sdate.split("\\" + GeneralValues.DateSeparate);

      // Length 0 happens when the text consists only of separators, since split drops trailing
      // empty parts; the text is then returned as is.
      if (dateParts.length == 0) {
         SDat1 = "";
         SDat2 = "";
         SDat3 = sdate;
      } else if (dateParts.length == 1) {
         // A single part, such as a bare year, is returned unchanged.
         SDat3 = dateParts[0];
      } else if (dateParts.length == 2) {

         SDat1 = "";
         SDat2 = "";
         SDat3 = "";

         // The two parts follow the pattern without its day, so k counts the parts taken.
         int k = 0;

         if (formParts[0].indexOf("M") != -1) {
            SDat2 = dateParts[k++];
         } else if (formParts[0].indexOf("y") != -1) {
            SDat3 = dateParts[k++];
         }

         if ((formParts[1].indexOf("M")) != -1) {
            SDat2 = dateParts[k++];
         } else if (formParts[1].indexOf("y") != -1) {
            SDat3 = dateParts[k++];
         }

         if ((formParts[2].indexOf("M")) != -1) {
            SDat2 = dateParts[k++];
         } else if (formParts[2].indexOf("y") != -1) {
            SDat3 = dateParts[k++];
         }

         // A month that is not a number leaves iValue 0, so only the year is printed.
         try {
            iValue = Integer.parseInt(SDat2);
         } catch (NumberFormatException nf) {
         }

         // Months 1..12 become the short name from SMonth3, e.g. "03/1950" with pattern MM/dd/yyyy
         // gives the SMonth3 entry for March followed by " 1950".
         if (iValue != 0 && iValue <= 12) {
            SDat2 = GeneralValues.SMonth3[iValue - 1];
            SDat2 = SDat2 + " " + SDat3;
            SDat3 = "";
         } else {
            // A month that is missing or out of range is dropped, leaving only the year still held
            // in SDat3.
            SDat2 = "";
         }


      } else if (dateParts.length == 3) {

         SDat1 = "";
         SDat2 = "";
         SDat3 = "";

         if (formParts[0].indexOf("d") != -1) {
            SDat1 = dateParts[0];
         } else if (formParts[0].indexOf("M") != -1) {
            SDat2 = dateParts[0];
         } else if (formParts[0].indexOf("y") != -1) {
            SDat3 = dateParts[0];
         }

         if ((formParts[1].indexOf("d")) != -1) {
            SDat1 = dateParts[1];
         } else if (formParts[1].indexOf("M") != -1) {
            SDat2 = dateParts[1];
         } else if (formParts[1].indexOf("y") != -1) {
            SDat3 = dateParts[1];
         }

         if ((formParts[2].indexOf("d")) != -1) {
            SDat1 = dateParts[2];
         } else if (formParts[2].indexOf("M") != -1) {
            SDat2 = dateParts[2];
         } else if (formParts[2].indexOf("y") != -1) {
            SDat3 = dateParts[2];
         }

         // A month that is not a number, or a pattern without one, leaves iValue 0.
         try {
            iValue = Integer.parseInt(SDat2);
         } catch (NumberFormatException nf) {
         }

         // A day containing 00 counts as unknown and is left out: with dd/MM/yyyy, 00/03/1950
         // gives the March name then 1950, while 15/03/1950 gives 15, the March name and 1950.
         if (SDat1.indexOf("00") != -1) {
            if (iValue != 0 && iValue <= 12) {
               SDat2 = GeneralValues.SMonth3[iValue - 1];
               SDat2 = SDat2 + " " + SDat3;
            } else {
               SDat2 = SDat3;
            }
         } else {
            if (iValue != 0 && iValue <= 12) {
               SDat2 = (SDat1 + " " + (GeneralValues.SMonth3[iValue - 1])) + " " + SDat3;
            } else {
               SDat2 = SDat1 + " " + SDat3;
            }
         }
         // The assembled text is already in SDat2, so SDat3 is cleared before the final
         // concatenation.
         SDat3 = "";

      }

      // More than three parts leave both fields empty, so an empty string is returned.
      return (SDat2 + SDat3);
   }

   /*
   * Приведение к формату даты
   * */
   public static String MultiFormatDateTime(Resources resources, String Initdate) {

/*
Before 1 Jan 2006
After 1 Jan 2006
Between 1 Jan 2006 and 31 Dec 2006
*/

      Initdate = Initdate.trim();

      // Maps localised range keywords from the resources to the GEDCOM date modifiers BEF, AFT and
      // BET ... AND, and formats each date with FormatDateTime.
      String Ret = "";
      String formatted;

      // Keywords are tested in the order before, after, between; the first one found wins, and any
      // text in front of it is dropped.
      if (Initdate.indexOf(resources.getString(R.string.code_gedcom_before)) != -1) {

         formatted = GeneralUtils.FormatDateTime(Initdate.substring(Initdate.indexOf(resources.getString(R.string.code_gedcom_before)) + (resources.getString(R.string.code_gedcom_before)).length()).trim());

         Ret = "BEF " + formatted;

      } else if (Initdate.indexOf(resources.getString(R.string.code_gedcom_after)) != -1) {

         formatted = GeneralUtils.FormatDateTime(Initdate.substring(Initdate.indexOf(resources.getString(R.string.code_gedcom_after)) + (resources.getString(R.string.code_gedcom_after)).length()).trim());

         Ret = "AFT " + formatted;

      } else if (Initdate.indexOf(resources.getString(R.string.code_gedcom_between)) != -1) {

         Initdate = Initdate.substring(Initdate.indexOf(resources.getString(R.string.code_gedcom_between)) + (resources.getString(R.string.code_gedcom_between)).length()).trim();

         if (Initdate.indexOf(resources.getString(R.string.code_gedcom_and)) != -1) {
            int andPos = Initdate.indexOf(resources.getString(R.string.code_gedcom_and));

            // The text is split at the first and keyword, and each half is formatted separately.
            String[] halves = {Initdate.substring(0, andPos).trim(), Initdate.substring(andPos + (resources.getString(R.string.code_gedcom_and)).length()).trim()};

            Ret = "BET " + GeneralUtils.FormatDateTime(halves[0]) + " AND " + GeneralUtils.FormatDateTime(halves[1]);

         } else {
            // Without the and keyword, the whole remainder is formatted as one date after BET.
            Ret = "BET " + GeneralUtils.FormatDateTime(Initdate);
         }

      } else {
         // With no keyword, the text is just formatted.
         formatted = GeneralUtils.FormatDateTime(Initdate);
         Ret = formatted;
      }

      return Ret;
   }

   /*
   * Привведение времени к числу  ЧЧ.ЧЧЧЧ
   * */

   public static float toNumber(Date time) {

      GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(time);

      // Hours and minutes are read in the default time zone; seconds are dropped.
      return toNumber(gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE));

   }

   public static float toNumber(int hour, int minute) {
      // 14:30 gives 14.5, and 9:15 gives 9.25.
      return hour + (float) minute / 60;
   }

   static public String GetMemorySize(Context context) {

      String ret = "";

      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      // ACTIVITY_SERVICE is the Context constant inherited through Application.
      ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

      activityManager.getMemoryInfo(memoryInfo);

      // Three lines: the available bytes, the low-memory flag and the threshold below which the
      // system reports low memory.
      ret += " memoryInfo.availMem " + memoryInfo.availMem + "\n" +
         " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n" +
         " memoryInfo.threshold " + memoryInfo.threshold + "\n";
      return ret;

   }

   static public void DeleteDirRecursive(File fileOrDirectory) {
      // A plain file argument is left untouched; only directories are removed.
      if (fileOrDirectory.isDirectory()) {
         for (String child : fileOrDirectory.list()) {
            File childFile = new File(fileOrDirectory, child);
            if (childFile.isDirectory()) {
               // Contents go first because a directory that still has entries cannot be deleted;
               // the results of delete are ignored.
               DeleteDirRecursive(childFile);
            } else {
               childFile.delete();
            }
         }

         fileOrDirectory.delete();
      }

   }

   static public char Cryptor_XOR_Char(char Letter, char XorPassword) {
      // XOR is its own inverse, so applying it twice with the same key gives back the original
      // letter.
      return (char) (Letter ^ XorPassword);
   }

   static public String Cryptor_Code_String(String StrCryptor) {
/*
Функция шифрует строку с использованием
алгоритма XOR с ключом, убывающим от 255
Так же может использоваться для дешифровки строки
с идентичным ключом
*/
      String StrRet = "";

      char c;
      int i;
      int len = StrCryptor.length();

      // The key runs 255, 254, ..., 1 and then wraps to 255, so position i uses 255 - (i mod 255):
      // the first and the 256th characters both use 255.
      int key = 255;

      for (i = 0; i < len; i++) {
         c = StrCryptor.charAt(i);
         c = Cryptor_XOR_Char(c, (char) key);
         StrRet += c;
         key--;
         if (key < 1) key = 255;
      }

      return StrRet;

   }

   /*
   * Содержимое между первым и последним '@', без крайних символов
   * */
   static public String strDel64Char(String str) {

      // With one '@' or none, first and last are equal, so the result is empty.
      int first = str.indexOf("@");
      int last = str.lastIndexOf("@");
      String ret;

      // At least two '@' are needed; "a@123@b" gives "123", the text between them.
      if (first < last) {
         first++;
         ret = str.substring(first, last);
      } else {
         ret = "";
      }

      return ret;
   }

   static public String strDeleteAll(String str, char del) {

      String ret = "";

      // Copies every character except del, so "12/03" with '/' gives 1203, and a string made only
      // of del gives an empty string.
      for (int i = 0; i < str.length(); i++) {
         if (str.charAt(i) != del) {
            ret += str.charAt(i);
         }
      }

      return ret;
   }

   /*
   * Оставить только цифры, пустая строка даёт "0"
   * */
   static public String strDelNotNumChar(String str) {

      String ret = "";

      for (int i = 0; i < str.length(); i++) {
         // Character.isDigit also accepts digits from other scripts, not only ASCII 0-9.
         if (Character.isDigit(str.charAt(i))) {
            ret += str.charAt(i);
         }
      }

      return ret.length() <= 0 ? "0" : ret;
   }

   static public String strBetween(String str, String border) {

      // With two or more occurrences, returns the text between the first and the last, e.g. x@12@y
      // gives 12; otherwise str comes back unchanged, whereas strDel64Char returns empty. Only one
      // character is skipped after the first border, which matches single-character borders.
      int first = str.indexOf(border);
      int last = str.lastIndexOf(border);

      if (last > first) {
         first++;
         str = str.substring(first, last);
      }

      return str;
   }

   static public String strNumBetween(String str) {
      // a@1-2@b gives 12, and text with no digits at all gives 0 through strDelNotNumChar.
      return strDelNotNumChar(strBetween(str, "@"));
   }

   static public String decodeString(String str, String fromCharset, String toCharset) throws UnsupportedEncodingException {
      // Encodes to bytes in fromCharset and reads them back as toCharset, which reinterprets text
      // decoded with the wrong charset; an unknown charset name throws
      // UnsupportedEncodingException.
      byte[] bytes = str.getBytes(fromCharset);
      return new String(bytes, toCharset);
   }

   static public Typeface getFontName(String code) {

      // Codes 0, 1 and 2 map to monospace, serif and sans serif; any other code falls back to
      // monospace.
      Typeface typeface = Typeface.MONOSPACE;

      if (code.equals("0")) {
         typeface = Typeface.MONOSPACE;
      } else if (code.equals("1")) {
         typeface = Typeface.SERIF;
      } else if (code.equals("2")) {
         typeface = Typeface.SANS_SERIF;
      }

      return typeface;
   }

   static public String getiFontName(String code) {

      // HTML face names for the same codes; 0 and unknown codes give empty, which the Draw methods
      // read as no face attribute.
      String ret = "";

      if (!code.equals("0")) {
         if (code.equals("1")) {
            ret = "Serif";
         } else if (code.equals("2")) {
            ret = "Sans Serif";
         }
      }

      return ret;
   }

   static public int getFontStyle(String code) {

      // The values 0..3 equal Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC; unknown codes give 1,
      // bold.
      int style = 1;

      if (code.equals("0")) {
         style = 0;
      } else if (!code.equals("1")) {
         if (code.equals("2")) {
            style = 2;
         } else if (code.equals("3")) {
            style = 3;
         }
      }

      return style;
   }

   static public String getiFontStyle(String code) {

      // Style text for the font tag; 0 and unknown codes give empty, so no style attribute is
      // written.
      String ret = "";

      if (!code.equals("0")) {
         if (code.equals("1")) {
            ret = "bold";
         } else if (code.equals("2")) {
            ret = "italic";
         } else if (code.equals("3")) {
            ret = "bold,italic";
         }
      }

      return ret;
   }

   static public float getFontSize(String code) {

      // Codes 0..4 give 10, 12, 14, 18 and 28; unknown codes keep 12, the same as code 1.
      float size = 12.0F;

      if (code.equals("0")) {
         size = 10.0F;
      } else if (!code.equals("1")) {
         if (code.equals("2")) {
            size = 14.0F;
         } else if (code.equals("3")) {
            size = 18.0F;
         } else if (code.equals("4")) {
            size = 28.0F;
         }
      }

      return size;
   }

   /*
   * Относительный размер шрифта для тега font
   * */
   static public int getiFontSize(String code) {

      // Codes 0..4 give -2, -1, 0, 1 and 2; 0, which unknown codes also give, means no size
      // attribute in the Draw methods.
      int size = 0;

      if (code.equals("0")) {
         size = -2;
      } else if (code.equals("1")) {
         size = -1;
      } else if (!code.equals("2")) {
         if (code.equals("3")) {
            size = 1;
         } else if (code.equals("4")) {
            size = 2;
         }
      }

      return size;
   }

   /*
   * 0 - портрет, 1 - ландшафт, -1 - иное
   * */
   static public int getScreenOrientation(Resources resources) {

      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         return 0;
      }
      if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         return 1;
      }
      return -1;
   }

   /*
   * Угол поворота экрана в градусах
   * */
   static public int getRotateOrientation(Activity activity) {

      // ROTATION_270 is reported as -90, not 270, and an unknown value gives -1.
      int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

      switch (rotation) {
         case Surface.ROTATION_0:
            return 0;
         case Surface.ROTATION_90:
            return 90;
         case Surface.ROTATION_180:
            return 180;
         case Surface.ROTATION_270:
            return -90;
         default:
            return -1;
      }
   }

   static public int getScreenWidth(Activity activity) {
      return activity.getWindowManager().getDefaultDisplay().getWidth();
   }

   static public int getScreenHeigth(Activity activity) {
      return activity.getWindowManager().getDefaultDisplay().getHeight();
   }

   /*
   * Количество вхождений первого символа chr в строку
   * */
   static public int countChar(String str, String chr) {

      // Only chr.charAt(0) counts, so countChar("01/02/1950", "/") gives 2; an empty chr throws.
      char[] chars = str.toCharArray();
      Character search = chr.charAt(0);
      int count = 0;

      for (int i = 0; i < chars.length; i++) {
         if (chars[i] == search.charValue()) {
            count++;
         }
      }

      return count;
   }

   /*
   * Замена разделителя '/' на '\u00b1'
   * */
   static public String newRzdChar(String str) {

      // Text that already holds the ± sign is returned as is, so a second call changes nothing.
      if (str.indexOf("\u00b1") != -1) {
         return str;
      }

      int count = countChar(str, "/");

      if (count == 0) {
         return str;
      }

      if (count < 3) {
         // One or two slashes are all replaced, so 03/1950 becomes 03±1950.
         return str.replaceAll("/", "\u00b1");
      }

      // With three or more slashes, only the first and the last are replaced: a/b/c/d becomes
      // a±b/c±d.
      int first = str.indexOf("/");
      int last = str.lastIndexOf("/");

      if (first != -1) {
         String head = str.substring(0, first);
         first++;
         // Replacing one character with one character keeps the length, so last, found in the
         // original string, still points at the right slash.
         str = head + "\u00b1" + str.substring(first);
      }

      if (last != -1) {
         String head = str.substring(0, last);
         last++;
         str = head + "\u00b1" + str.substring(last);
      }

      return str;
   }

   public URL ConvertToUrl(String urlStr) {
      try {
         // Parsing and then rebuilding through the multi-argument URI constructor percent-encodes
         // characters that are illegal in a URI, such as spaces; any failure prints the trace and
         // returns null.
         URL url = new URL(urlStr);
         return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
            url.getQuery(), url.getRef()).toURL();
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public Uri getImageUri(Context context, Bitmap bitmap) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
      // MediaStore.insertImage copies the bitmap into the shared image store under the title Title
      // and returns a content URI string, which is parsed into a Uri.
      return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
   }

   public void toast(String message) {
      // Uses the application context, so it works without an Activity.
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
   }

   public void createInstagramIntent(String path) {

      // A launch intent exists only when the hard-coded package is installed; otherwise that
      // package's store page is opened.
      if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {

         Intent share = new Intent();
         share.setAction(Intent.ACTION_SEND);
         share.setPackage("com.instagram.android");

         try {
            // The file is first inserted into MediaStore, with the app name as title and the
            // app_market string as description, and the returned content URI is shared; a missing
            // file is only logged, and the intent is then sent without a stream.
            share.putExtra(Intent.EXTRA_STREAM,
               Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), path,
                  getResources().getString(R.string.app_name), getResources().getString(R.string.app_market))));
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         }

         share.setType("image/*");
         // The new-task flag is required because startActivity is called from the Application
         // context rather than from an Activity.
         share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(share);

      } else {

         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.setData(Uri.parse("market://details?id=com.instagram.android"));
         startActivity(intent);

      }
   }

   /*
   * Отправить изображение в приложение пакета packageName, иначе открыть его в маркете
   * */
   public void share(String packageName, String path) {

      try {

         if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {

            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // Lists every activity that accepts an image send; the loop then keeps those whose
            // package or activity name contains packageName.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);

            if (!resInfo.isEmpty()) {

               for (ResolveInfo info : resInfo) {

                  Intent targetedShare = new Intent(Intent.ACTION_SEND);
                  targetedShare.setType("image/*");

                  if (!info.activityInfo.packageName.toLowerCase().contains(packageName)
                     && !info.activityInfo.name.toLowerCase().contains(packageName)) {
                     continue;
                  }

                  targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                  targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                  // Uri.fromFile gives a file URI for path, and each targeted intent is pinned to
                  // one matching package.
                  targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                  targetedShare.setPackage(info.activityInfo.packageName);
                  targetedShareIntents.add(targetedShare);
               }

               // The first matching intent becomes the chooser target and the rest are offered as
               // extra choices; with no match remove(0) throws, and the outer catch says so.
               Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                  getResources().getString(R.string.app_name));
               chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                  targetedShareIntents.toArray(new Parcelable[0]));
               startActivity(chooserIntent);
            } else {
               // No activity accepts image sends at all, so a toast names the package.
               toast(getResources().getString(R.string.msg_share_failed) + packageName);
            }

         } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);

         }

      } catch (Exception e) {
         // Any exception in the steps above, such as an activity that cannot be started, ends in
         // the same failure toast.
         toast(getResources().getString(R.string.msg_share_failed) + packageName);
      }
   }

   /*
   * Send the app's store link as text to the app of package packageName, else open that app in the market
   * */
   public void shareLink(String packageName) {

      Intent intent;

      if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {

         // A text-only send pinned to the package, carrying the app name as subject and the
         // app_market string as body.
         intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.setPackage(packageName);
         intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
         intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));

      } else {

         intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse("market://details?id=" + packageName));

      }

      // Both branches start from the Application context, hence the new-task flag.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
   }

   public String convertBitmapToString(Bitmap bitmap) {

      String ret;

      if (bitmap != null) {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // PNG is lossless, so the quality value has no effect; Base64.DEFAULT wraps lines, and
         // getBitMapFromString reverses the whole encoding. A null bitmap gives null.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         ret = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
      } else {
         ret = null;
      }

      return ret;
   }

   static public Bitmap getBitMapFromString(String encoded) {

      Bitmap bitmap;

      if (encoded != null) {
         // Base64.decode accepts the line breaks of DEFAULT; BitmapFactory returns null if the
         // bytes are not an image, and malformed Base64 throws IllegalArgumentException.
         byte[] bytes = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
         bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      } else {
         bitmap = null;
      }

      return bitmap;
   }

   /*
   * Круглое изображение с обводкой цвета color и толщины strokeWidth, поля по 4px
   * */
   static public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int strokeWidth) {

      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int halfHeight = height / 2;
      int halfWidth = width / 2;
      // The radius is half the smaller side: a 100x60 bitmap gives radius 30, a 108x68 output and
      // a centre at (54, 34).
      int radius = Math.min(halfHeight, halfWidth);

      Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);

      Paint paint = new Paint();
      paint.setAntiAlias(true);

      Canvas canvas = new Canvas(output);
      // A transparent fill keeps everything outside the circle clear.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setStyle(Paint.Style.FILL);

      float cx = halfWidth + 4;
      float cy = halfHeight + 4;
      float r = radius;

      canvas.drawCircle(cx, cy, r, paint);
      // SRC_IN keeps the bitmap only where the filled circle was drawn, which crops it round; the
      // xfermode is cleared before the stroke.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, 4.0F, 4.0F, paint);
      paint.setXfermode(null);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
      paint.setStrokeWidth(strokeWidth);
      // The stroke is centred on the circle's edge, so half its width lies outside it; widths up
      // to 8 px stay within the 4 px margin.
      canvas.drawCircle(cx, cy, r, paint);

      return output;
   }

   static public Bitmap getShaderBitmap(Bitmap bitmap) {

      // Draws a circle filled from the bitmap through a shader, so pixels outside the circle stay
      // transparent; the radius is half the width, so a bitmap wider than it is tall is cut off at
      // the top and bottom.
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

      Paint paint = new Paint();
      paint.setShader(shader);

      new Canvas(output).drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

      return output;
   }

   static public int getScreenWidth() {
      // Resources.getSystem gives the display metrics without an Activity, and width and height
      // follow the current orientation.
      return Resources.getSystem().getDisplayMetrics().widthPixels;
   }

   static public int getScreenHeight() {
      return Resources.getSystem().getDisplayMetrics().heightPixels;
   }

   static public int getScreenMax() {
      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
      // Returns the larger side of the display, which is the same in portrait and landscape.
      return metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
   }

   static public String TestsPersons() {

      String ret = "";

      // Always returns an empty string.
      return ret;
   }

}   //GeneralUtils
