/*
 * Shows one person and all of their descendants as markers on a Google map, with a line from each
 * child to the father's marker and to the mother's marker. onCreate first checks for a location
 * permission and restarts the activity once the user grants it. It then reads the root person's
 * name from the intent and asks the fragment for the map. onMapReady starts the recursive walk in
 * ParentsChilds, which reads "[lat|long]" coordinates from one of four place lists, finds each
 * child through the father and mother name lists, places the other parent and recurses into the
 * child. PositionPerson draws each marker and its parent lines, and all person data comes from
 * GeneralValues lists that share one index per person.
 */
package ru.com.brivibex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;

public class GlobPersonActivity extends Activity implements OnMapReadyCallback {
    /**
     * Null until onMapReady, and PositionPerson calls map.addMarker, so drawing must only start
     * after onMapReady.
     */
    private GoogleMap map;
    /**
     * Never assigned, so it holds Java's default 0; the same field is passed to requestPermissions
     * and checked in onRequestPermissionsResult, so the two always agree.
     */
    int REQUEST_CODE_LOCATION;

    /**
     * Static, so every instance shares them: sMans carries the root person's name from onCreate to
     * onMapReady, while sFather and sMother are scratch values in ParentsChilds, each read right
     * after it is set and before the recursive call that overwrites it.
     */
    private static String
            sFather,
            sMother,
            sMans;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // вызывается при разрешении запроса разрешения у пользователя
        if (requestCode == REQUEST_CODE_LOCATION) {
            // Only one permission is requested, so a grant yields exactly one result entry; on
            // denial the activity stays open without a map, because getMapAsync is reached only in
            // the granted branch.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // разрешение получено
                finish();
                // Restarting with the same intent keeps the person-name extra and reruns onCreate,
                // which now takes the granted branch and loads the map; finish() removes the
                // instance that never loaded it.
                startActivity(getIntent());
            } else {
                //нет разрешения
                Toast.makeText(this, getResources().getString(R.string.msg_allowed_location), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glob_view);

        //------------Запросим разрешение пользователя на использование данных (геолокации)
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            //Если пользователь запретил использование этих данных
            //Показ системного диалогового окна для получения прав от пользователя
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION);
            //ждем, когда пользователь даст разрешение в методе onRequestPermissionsResult
        }
        else {
            // Reached when either fine or coarse location is granted; getExtras() returns null for
            // an intent without extras, which would throw here.
            sMans = getIntent().getExtras().getString(GeneralConst.EXT_MANS);

            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.mapview);
            // onMapReady is called later, and nothing is drawn before then.
            mapFragment.getMapAsync(this);

            // Установить обработчик CheckedChange для RadioGroup
            ((RadioGroup) findViewById(R.id.rg_views))
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        // Вызывает при смене кнопки в RadioGroup
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // Установить тип карты в зависимости от
                            // выбранной кнопки
                            // map is set in onMapReady, so the map type can only change after
                            // the map has loaded.
                            if (map == null) return;
                            // An id other than these three buttons leaves the map type unchanged.
                            if (checkedId == R.id.rb_normal) {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            } else if (checkedId == R.id.rb_satellite) {
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            } else if (checkedId == R.id.rb_terrain) {
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        }
                    });
        }
    }

    /**
     * Places the person at iMans, then every descendant through recursion, one level per
     * generation; LatdF/LongF and LatdM/LongM are the father's and mother's points for this
     * person's lines, and zeros mean no line.
     */
    public void ParentsChilds (String mans, int iMans, double LatdF, double LongF, double LatdM, double LongM) {
        // Latd/Long first hold this person's own coordinates, then serve as the father point
        // handed to each child, while LatdFinal/LongFinal are the mother point.
        double Latd, Long;
        double LatdFinal = 0, LongFinal= 0;
        String [] parents;
        int iM, iF;

        String sPlace = "";
        // treeGlob chooses which place list supplies coordinates: 0, 1, 2 or 3. Any other value
        // leaves sPlace empty, so no marker is drawn.
        if (GeneralValues.treeGlob == 0) {sPlace = GeneralValues.listPlaceb.get(iMans);} else {
            if (GeneralValues.treeGlob == 1) {sPlace = GeneralValues.listPlacel.get(iMans);} else {
                if (GeneralValues.treeGlob == 2) {sPlace = GeneralValues.listPlaced.get(iMans);} else {
                    if (GeneralValues.treeGlob == 3) {sPlace = GeneralValues.listPlacet.get(iMans);}
                }
            }
        }
        // Разбираем значение из поля, ищем координаты по шаблону "[Latd|Long]"
        int posOpen = sPlace.indexOf("[");
        int posBar = sPlace.indexOf("|");
        int posClose = sPlace.indexOf("]");
        // Coordinates are read only if '[', '|' and ']' appear in that order and '[' is not the
        // first character, e.g. "Moscow [55.75|37.61]" gives 55.75 and 37.61 but "[55.75|37.61]"
        // gives 0,0 and so no marker; indexOf uses the first occurrence of each sign.
        if (((posOpen>0) && (posBar>0) && (posClose>0)) && (posOpen < posBar & posBar < posClose)) {
            double k = 0;
            try {
                // Parsed as float and widened to double, so the value keeps only float precision;
                // text that is not a number leaves 0, which PositionPerson treats as missing.
                k = Float.parseFloat(sPlace.substring(posOpen+1, posBar));
            } catch (NumberFormatException nfe) {
            }
            Latd = k; k = 0;
            try {
                k = Float.parseFloat(sPlace.substring(posBar+1, posClose));
            } catch (NumberFormatException nfe) {
            }
            Long = k;
        } else {Latd = 0.0; Long = 0.0;}

        // The root call from onMapReady passes zero parent points, so the root gets a marker
        // without lines.
        PositionPerson(mans, iMans, Latd, Long, LatdF, LongF, LatdM, LongM);
        // Координаты родителей для линий от детей: отец в (Latd, Long), мать в (LatdFinal, LongFinal)
        // Если мужчина
        if (SexPerson(iMans) == 0) {
            // For a man, his own coordinates stay in Latd/Long as the father point for his
            // children, and the mother point is found per child below.
            LatdFinal = 0; LongFinal = 0;
        } else {
            // Если женщина
            if (SexPerson(iMans) == 1) {
                // For a woman, her coordinates move to the mother slot and the father point is
                // found per child below.
                LatdFinal = Latd; LongFinal = Long; Latd = 0; Long = 0;
            } else {
                // Unknown gender clears both slots; the loop then finds no children, since both
                // branches below need gender 0 or 1.
                LatdFinal = 0;
                LongFinal = 0;
                Latd = 0;
                Long = 0;
            }
        }
        // индекс последнего найденного второго родителя, чтобы не ставить его метку повторно
        iF=-1;
        // Every person is tested as a possible child, so each call scans the whole list once.
        for (int i = 0; i < GeneralValues.listMans.size(); i++) {
            iM = iF;
            // Если мужчина, то ищем детей
            if (SexPerson(iMans) == 0) {
                sFather = GeneralValues.listFather.get(i);
                // A result above -1 counts as mans appearing in this person's father field, making
                // i a child of the man.
                if (GeneralUtils.parentPerson(mans, sFather) > -1) {
                    sMother = GeneralValues.listMother.get(i);
                    // The mother field can hold several names separated by ':'.
                    parents = sMother.split("\\:");
                    for (int j = 0; j < parents.length; j++) {
                        iM = iRetrMother(parents[j]);
                        // A mother equal to the last one handled is skipped, so her marker is not
                        // added twice and LatdFinal/LongFinal keep her coordinates; e.g. children
                        // 3 and 5 with mother at index 7: child 3 draws her and sets iF=7, child 5
                        // gets iM=7==iF and reuses the point. While iF is -1, an unknown name (-1)
                        // is skipped too.
                        if (iF == iM) continue;
                        // Ищем координаты матери
                        if (iM > -1) {
                            String sParentPlace = "";
                            if (GeneralValues.treeGlob == 0) {sParentPlace = GeneralValues.listPlaceb.get(iM);} else {
                                if (GeneralValues.treeGlob == 1) {sParentPlace = GeneralValues.listPlacel.get(iM);} else {
                                    if (GeneralValues.treeGlob == 2) {sParentPlace = GeneralValues.listPlaced.get(iM);} else {
                                        if (GeneralValues.treeGlob == 3) {sParentPlace = GeneralValues.listPlacet.get(iM);}
                                    }
                                }
                            }
                            // Разбираем значение из поля, ищем координаты по шаблону "[Latd|Long]"
                            int parentOpen = sParentPlace.indexOf("[");
                            int parentBar = sParentPlace.indexOf("|");
                            int parentClose = sParentPlace.indexOf("]");
                            if (((parentOpen>0) && (parentBar>0) && (parentClose>0)) && (parentOpen < parentBar & parentBar < parentClose)) {
                                double k = 0;
                                try {
                                    k = Float.parseFloat(sParentPlace.substring(parentOpen+1, parentBar));
                                } catch (NumberFormatException nfe) {
                                }
                                LatdFinal = k; k = 0;
                                try {
                                    k = Float.parseFloat(sParentPlace.substring(parentBar+1, parentClose));
                                } catch (NumberFormatException nfe) {
                                }
                                LongFinal = k;
                            } else {LatdFinal = 0; LongFinal = 0;}
                            // The mother is drawn with zero parent points, so she gets no lines of
                            // her own.
                            PositionPerson(GeneralValues.listMans.get(iM), iM, LatdFinal, LongFinal, 0, 0, 0, 0);
                        } else {LatdFinal = 0; LongFinal = 0;}
                        // Only the first name that passes the duplicate test is handled; later
                        // names in the field are ignored.
                        break;
                    }
                    // Recurses into the child with this man as father point and the found mother
                    // as mother point; the child draws its lines to both.
                    ParentsChilds(GeneralValues.listMans.get(i), i, Latd, Long, LatdFinal, LongFinal);
                }
            }
            // Если женщина, то ищем детей
            if (SexPerson(iMans) == 1) {
                sMother = GeneralValues.listMother.get(i);
                if (GeneralUtils.parentPerson(mans, sMother) > -1) {
                    sFather = GeneralValues.listFather.get(i);
                    parents = sFather.split("\\:");
                    for (int j = 0; j < parents.length; j++) {
                        // Here iF is the newly found father and iM the previous one; equal indices
                        // skip redrawing and leave Latd/Long at that father's coordinates.
                        iF = iRetrFather(parents[j]);
                        if (iM == iF) continue;
                        // Ищем координаты отца
                        if (iF > -1) {
                            String sParentPlace = "";
                            if (GeneralValues.treeGlob == 0) {sParentPlace = GeneralValues.listPlaceb.get(iF);} else {
                                if (GeneralValues.treeGlob == 1) {sParentPlace = GeneralValues.listPlacel.get(iF);} else {
                                    if (GeneralValues.treeGlob == 2) {sParentPlace = GeneralValues.listPlaced.get(iF);} else {
                                        if (GeneralValues.treeGlob == 3) {sParentPlace = GeneralValues.listPlacet.get(iF);}
                                    }
                                }
                            }
                            // Разбираем значение из поля, ищем координаты по шаблону "[Latd|Long]"
                            int parentOpen = sParentPlace.indexOf("[");
                            int parentBar = sParentPlace.indexOf("|");
                            int parentClose = sParentPlace.indexOf("]");
                            if ((parentOpen > 0) && (parentBar > 0) && (parentClose > 0) && (parentOpen < parentBar & parentBar < parentClose)) {
                                double k = 0;
                                try {
                                    k = Float.parseFloat(sParentPlace.substring(parentOpen + 1, parentBar));
                                } catch (NumberFormatException nfe) {
                                }
                                Latd = k;
                                k = 0;
                                try {
                                    k = Float.parseFloat(sParentPlace.substring(parentBar + 1, parentClose));
                                } catch (NumberFormatException nfe) {
                                }
                                Long = k;
                            } else {
                                Latd = 0.0;
                                Long = 0.0;
                            }
                            PositionPerson(GeneralValues.listMans.get(iF), iF, Latd, Long, 0, 0, 0, 0);
                        } else {
                            Latd = 0.0;
                            Long = 0.0;
                        }
                        break;
                    }
                    // The woman's own coordinates, set before the loop, are the mother point and
                    // the found father is the father point.
                    ParentsChilds(GeneralValues.listMans.get(i), i, Latd, Long, LatdFinal, LongFinal);
                    continue;
                }
            }
            // In the man branch this carries the mother index into iF for the next child's
            // duplicate test; if no child matched, iM still equals iF and nothing changes.
            iF = iM;
        }
    }

    /**
     * Adds one marker and up to two lines; a value of exactly 0 on either axis counts as missing,
     * so a person at latitude 0 or longitude 0 is not drawn and a parent point containing 0 draws
     * no line.
     */
    public void PositionPerson(String sMans, int iMans, double Latd, double Long, double LatdF, double LongF, double LatdM, double LongM) {
        String sDate = "";

        if (Latd != 0 && Long != 0) {

            sDate = DateName(iMans);

            // The icon is an 80x80 canvas with the avatar scaled into the 64x64 square in its middle;
            // the marker anchor (0.5, 1) puts the bottom centre of the canvas on the coordinate.
            Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            Rect bmpRect = new Rect();
            bmpRect.set(cv.getWidth() / 2 - 10, cv.getHeight() / 2 - 10,
                    cv.getWidth(), cv.getHeight());

            Paint paint = new Paint();
            Bitmap avatar = null;

            // Gender picks the default avatar: man, woman, or a neutral one for any other value.
            int iSex = SexPerson(iMans);

            if (iSex == 0) {
                paint.setColor(Color.CYAN);
                avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_man);
            } else {
                if (iSex == 1) {
                    paint.setColor(Color.MAGENTA);
                    avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_woman);
                } else {
                    paint.setColor(Color.WHITE);
                    avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
                }
            }

            // A blank name skips the photo lookup.
            if (sMans.trim().length() > 0) {
                //*** ищем фото человека в папке с фотографиями
                String sFileJpg = GeneralValues.fotoPath+sMans+GeneralConst.EXTE_JPG;
                File photoFile = new File(sFileJpg);
                if (photoFile.exists()) {
                    Bitmap photo = GeneralImage.getResizedBitmap(sFileJpg, GeneralConst.Icon64Width, GeneralConst.Icon64Height, GeneralConst.IconToSize);
                    // A file that decodes to no image keeps the avatar.
                    if (photo != null) {
                        avatar = photo;
                    }
                }
            }
            // The null source rectangle takes the whole avatar and scales it to the destination,
            // whatever its own size.
            cv.drawBitmap(avatar, null, new Rect(8, 8, 72, 72), null);

            LatLng Coor = new LatLng(Latd, Long);
            // Tapping the marker shows the name as title and the DateName text as snippet.
            map.addMarker(new MarkerOptions().position(Coor).title(sMans).snippet(sDate).anchor((float)0.5, (float)1)
                    .icon(BitmapDescriptorFactory.fromBitmap(bmp)));

            // Cyan line to the father point; the magenta one below goes to the mother point.
            if (LatdF != 0 && LongF != 0) {
                PolylineOptions lineOptions = new PolylineOptions().width(5).color(Color.CYAN).zIndex(0);
                lineOptions.add(new LatLng(Latd, Long));
                lineOptions.add(new LatLng(LatdF, LongF));
                map.addPolyline(lineOptions);
            }

            if (LatdM != 0 && LongM != 0) {
                PolylineOptions lineOptions = new PolylineOptions().width(5).color(Color.MAGENTA).zIndex(0);
                lineOptions.add(new LatLng(Latd, Long));
                lineOptions.add(new LatLng(LatdM, LongM));
                map.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Builds the date label, e.g. birth "1901" and death "1980" give "(1901-1980)", birth alone
     * gives "(1901)", death alone gives "(-1980)", and both blank give "". Only the emptiness
     * tests trim; values are appended as stored.
     */
    public String DateName(int iMan) {
        String sDates =  "";
        if (GeneralValues.listBirth.get(iMan).toString().trim().length()>0 || GeneralValues.listDeath.get(iMan).toString().trim().length()>0) {
            sDates = "" + "(";
            if (GeneralValues.listBirth.get(iMan).toString().trim().length()>0) {
                sDates += GeneralValues.listBirth.get(iMan);
            }
            if (GeneralValues.listDeath.get(iMan).toString().trim().length()>0) {
                sDates += "-";
                sDates += GeneralValues.listDeath.get(iMan);
            }
            sDates += ")";
        }


        return sDates;
    }

    /**
     * Returns 0 for the male label and 1 for the female label from string resources, ignoring
     * case, and -1 for anything else; the stored gender must match that resource text.
     */
    public int SexPerson(int iMans) {
        if (GeneralValues.listGender.get(iMans).equalsIgnoreCase(getResources().getString(R.string.gender_male))) {return 0;} else
            if (GeneralValues.listGender.get(iMans).equalsIgnoreCase(getResources().getString(R.string.gender_female))) {return 1;} else
            {return -1;}
    }

    /**
     * Linear search for the first person whose name equals sFather ignoring case, -1 if blank or
     * absent; only the emptiness test trims, so a name with extra spaces does not match.
     */
    public int iRetrFather (String sFather) {int iMans=-1;
        if (sFather.trim().length()>0) {
            for (int i=0; i < GeneralValues.listMans.size(); i++) {
                if (GeneralValues.listMans.get(i).equalsIgnoreCase(sFather)) {iMans = i; break;}
            }
        }
        return iMans;
    }

    /**
     * Same search as iRetrFather; the two differ only in their names.
     */
    public int iRetrMother (String sMother) {int iWomans=-1;
        if (sMother.trim().length()>0) {
            for (int j=0; j < GeneralValues.listMans.size(); j++) {
                if (GeneralValues.listMans.get(j).equalsIgnoreCase(sMother)) {iWomans = j; break;}
            }
        }
        return iWomans;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on the radio group listener can change the map type.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The name is matched against children's parent fields while selectView picks the place
        // and gender, so both must refer to the same person.
        ParentsChilds(sMans, GeneralValues.selectView, 0, 0, 0, 0);

    }
}
