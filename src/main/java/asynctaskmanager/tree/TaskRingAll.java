package asynctaskmanager.tree;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

// Класс построения Кольцевого дерева
public final class TaskRingAll extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
    private String mProgressMessage;
    private Boolean mResult;
    private static boolean testError;
	private static ArrayList<String> aPeoples;
	// Persons on the line being walked, so a person listed as his own ancestor ends the line
	// instead of recursing without end.
	private static ArrayList<Integer> aLine;
    private static String summary = "";
    private static String sMans, sFather, sMother;
    private static int level, separatorIndex;
	public static File f;
	public static FileWriter writer;
    private static SharedPreferences mSettings;
    
    public TaskRingAll(Resources resources, SharedPreferences settings) {
        this.mResources = resources;
        TaskRingAll.mSettings = settings;
        this.mProgressMessage = this.mResources.getString(R.string.task_starting);
    }
    
    /**
     * A tracker attached late, such as after a screen rotation, gets the latest message at once,
     * and onComplete as well if the task already finished.
     */
    public void setProgressTracker(IProgressTracker tracker) {
        this.mProgressTracker = tracker;
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressMessage);
            if (this.mResult != null) this.mProgressTracker.onComplete();
        }
    }
    
    @Override
    protected void onCancelled() {
        // Dropping the tracker means a cancelled task never reports completion.
        this.mProgressTracker = null;
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
        this.mProgressMessage = values[0];
        if (this.mProgressTracker != null) {
            this.mProgressTracker.onProgress(this.mProgressMessage);
        }
    }
    
    @Override
    protected void onPreExecute() {
    	// 1. Построение заголовка HTML-файла
    	summary = GeneralUtils.BeginHTML();
        summary += "<center>";
        // Строки уровней дерева
        aPeoples = new ArrayList<String>();
        aLine = new ArrayList<Integer>();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        this.mResult = result;
        if (this.mProgressTracker != null) {
            // The HTML is saved to settings only when a tracker is attached; with no tracker, the
            // result is left unsaved.
            SharedPreferences.Editor editor = mSettings.edit();
        	editor.putString("HTML", summary);
        	editor.commit();
        	this.mProgressTracker.onComplete();
        }
        this.mProgressTracker = null;
    }
    
    /**
     * Returns true on a stop flag, on a validation error, on a write failure and after a normal
     * full build, false on cancel.
     */
    @Override
    protected Boolean doInBackground(Void... ignore) {
        int i;
        ArrayList<String> TestMan = null;
        try {
	   		// Создание файла Темп по ссылке
        	f = new File(GeneralValues.fileTemp);
			// Удаляем файл Темп.для перезаписи данных, если он существует
			if(f.exists()) f.delete();
			// Открываем файл Темп.для записи данных
	    	writer = new FileWriter(new File(GeneralValues.fileTemp)); 	
	   		// At this point summary holds only the HTML header from onPreExecute, so the file
	   		// starts with that header; summary then gathers one ring at a time.
	   		writer.append(summary);
	   		summary = "";
   
	   		testError = false;
	   		// 2. тестирование списка на несколько повторений родственника - оставляем имена однофамильцев ...
	   		TestMan = new ArrayList<String>();
	   		for(i = 0; i < GeneralValues.listMans.size(); i++) {
	   			// 2.1 Проверка прерывания работы
	   			if(GeneralValues.runDone) return true;
	   			if (isCancelled()) return false;
	   			// Percent comes from integer division, so 3 of 8 gives 37. Multiplying first keeps
	   			// the result from being truncated to 0.
	   			publishProgress(mResources.getString(R.string.task_testing, (i*100)/GeneralValues.listMans.size()));
	   			// 2.2 Тестирование человека с уже имеющимся такимже именем - проверяем уникальность с накоплением
	   			if(TestMan.indexOf(GeneralValues.listMans.get(i)) != -1) {
	   				writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err0) +
	   						" - " + GeneralValues.listMans.get(i) + " <i>???</i></b><br>");
	   				testError = true;
	   			}
	   			else TestMan.add(GeneralValues.listMans.get(i));
	   			// 2.3 Тестирование пола - его наличие и определение /М или Ж/
	   			if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male)) ||
	   					GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) {
	   			}
	   			else {
	   				writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.field_gender) + " " +
	   						GeneralValues.listGender.get(i) + " <i>???</i></b><br>");
		  			testError = true;	   				
	   			}
	   			// 2.4 Тестирование родителей
	   			// 2.4.1 Папа нашел?
	   			sFather = GeneralValues.listFather.get(i);
	   			// Blank parent fields are allowed. Several parents are separated by ':', and each
	   			// must exist in listMans.
	   			if(!(sFather.trim().length() <= 0)) {
		   			String[] aFather = sFather.split("\\:");
					for(int k = 0; k < aFather.length; k++) {
		  				if(!isPerson(aFather[k])) {
		   					// Parent errors go to the file like the other errors, so the error page
		   					// lists them.
		   					writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) +
	   						" - " + GeneralValues.listFather.get(i) + " <i>???</i></b><br>");
		   					testError = true;
		   				}	   					
		   			}
	   			}
	   			// 2.4.2 Мама нашлась?
	   			sMother = GeneralValues.listMother.get(i);
	   			if(!(sMother.trim().length() <= 0)) {
		   			String[] aMother = sMother.split("\\:");
					for(int k = 0; k < aMother.length; k++) {
		  				if(!isPerson(aMother[k])) {
		   					writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err2) +
	   						" - " + GeneralValues.listMother.get(i) + " <i>???</i></b><br>");
		   					testError = true;
		   				}	   					
		   			}
	   			}
	   			// 2.5 Тестирование повторений записи имени Супруга
	   			if(!(GeneralValues.listSpouse.get(i).trim().length() <= 0)) {
		   			// Создаем объект псевдо-списка для единой проверки по всему массиву
	   				ArrayList<String> TestFio = new ArrayList<String>();
	   				// Получаем доступ к структуре данных строки - выделяем элементы массива
					String[] aSpouse = GeneralValues.listSpouse.get(i).split("\\:");
					// Нормализация Данных /3/ Обработка ошибочного разделителя диапазона дат
					for(int k = 0; k < aSpouse.length; k++) {
										
						// Any date range after '±' is cut off so that spouses listed with
						// different ranges compare as the same name.
						aSpouse[k] = GeneralUtils.newRzdChar(aSpouse[k]);
						separatorIndex = aSpouse[k].indexOf(GeneralConst.rzd3);
						if (separatorIndex != -1) {
							aSpouse[k] = aSpouse[k].substring(0, separatorIndex);
						}
						
					}
					// Тестирование по Имени Супруга
					for(int k = 0; k < aSpouse.length; k++) {
						// Тестируем (уникальность) или оставляем в списке в единственном числе/
						if(TestFio.indexOf(aSpouse[k]) != -1) {
							writer.append(GeneralValues.listMans.get(i) + " = <b>" + mResources.getString(R.string.pref_test_err4) +
									" - " + aSpouse[k] + " <i>???</i></b><br>");
							testError = true;
						}
		   				else TestFio.add(aSpouse[k]);
					}
					TestFio.clear();
	   			}
			}
	   		// Очистки списка поиска сбоев повторений имен
	   		TestMan.clear();
	   		
	   		// Any validation error stops the build. The file then holds only the header and the
	   		// error lines.
	   		if (testError) {	   			
	   			writer.append("</body></html>");
	   			writer.flush();
	   			writer.close();
	   			
	   			return true;
	   		}
   
	   		// Цикл прохода по всему массиву записей ...
	   		for(i = 0; i < GeneralValues.listMans.size(); i++) {
	   			
	   			if(GeneralValues.runDone) return true;
	   			if (isCancelled()) return false;
	   			publishProgress(mResources.getString(R.string.task_working, (i*100)/GeneralValues.listMans.size()));
	   			
	   			// Only root people, those with neither father nor mother, start a ring.
	   			if (GeneralValues.listFather.get(i).trim().length() == 0 &&
	   					GeneralValues.listMother.get(i).trim().length() == 0) {
					// Если надо показать только Мужскую родню до корней
					if(GeneralValues.treeGender == 0 || GeneralValues.treeGender == 1) {
						// Продолжаем если Он /М/
						if(SexPerson(i) == 0) {
							// level indexes aPeoples. Row 0 holds the root and each deeper row
							// holds the next generation.
							level = 0;
							sMans = GeneralValues.listMans.get(i);
							aPeoples.add("");
							ParentsHi(sMans,i);
							for(int k = 0; k < aPeoples.size(); k++) {
								if(aPeoples.get(k).trim().length() > 0) {
									// Each filled row gets a boxed generation number in front,
									// k+1, so 1 for the root.
									aPeoples.set(k,"<table><tr><td><table border=1><tr><td align=center valign=center>" +
											Integer.toString(k+1) + "</td></tr></table></td>" + aPeoples.get(k));
									aPeoples.set(k,aPeoples.get(k) + "</tr></table>");
								}
							}
							for(int k = aPeoples.size()-1; k >= 0; k--) {
								if(aPeoples.get(k).trim().length() > 0) {
									// Rows are nested from outermost to innermost, so the border
									// width grows with depth: row 0 is 2px and row 2 is 6px.
									summary += "<table style='border: " + Integer.toString((k+1)*2) + "px solid green; background: silver; padding: 10px'>";
									summary += "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>";
									summary += aPeoples.get(k);
								}
							}
							for(int k = aPeoples.size()-1; k >= 0; k--) {
								// One closing tag goes out per opening emitted above, skipping the
								// same empty rows, so the tables stay balanced.
								if(aPeoples.get(k).trim().length() > 0) summary += "</td></tr></table>";
							}
							// Each root's ring is written once and summary starts the next one.
							writer.append(summary );
							summary = "";
							aPeoples.clear();
						}
					}
					
					// Если надо показать только Женскую родню до корней
					if(GeneralValues.treeGender == 0 || GeneralValues.treeGender == 2) {
						// Продолжаем если Она /Ж/
						if(SexPerson(i) == 1) { 
							level = 0;
							sMans = GeneralValues.listMans.get(i);
							// typeDirectTree 0 walks toward ancestors with ParentsLo. Any other
							// value walks descendants with ParentsHi, the same as for men.
							if (GeneralValues.typeDirectTree == 0) {
								aPeoples.add("");
								aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sMans,
										GeneralValues.listBirth.get(i), GeneralValues.listDeath.get(i),
										SexPerson(i)));
								ParentsLo(sMans, i);
							}
							else {
								aPeoples.add("");
								ParentsHi(sMans,i);
					   		}			   			
							for(int k = 0; k < aPeoples.size(); k++) {
								if(aPeoples.get(k).trim().length() > 0) {
									aPeoples.set(k,"<table><tr><td><table border=1><tr><td align=center valign=center>" +
											Integer.toString(k+1) + "</td></tr></table></td>" + aPeoples.get(k));
									aPeoples.set(k,aPeoples.get(k) + "</tr></table>");
								}
							}
							for(int k = aPeoples.size()-1; k >= 0; k--) {
								if(aPeoples.get(k).trim().length() > 0) {
									summary += "<table style='border: " + Integer.toString((k+1)*2) + "px solid green; background: silver; padding: 10px'>";
									summary += "<tr><td bordercolor=Green bordercolordark=teal align=center valign=center>";
									summary += aPeoples.get(k);
								}
							}
							for(int k = aPeoples.size()-1; k >= 0; k--) {
								if(aPeoples.get(k).trim().length() > 0) summary += "</td></tr></table>";
							}
							writer.append(summary );
							summary = "";
							aPeoples.clear();
					   	}
					}
				}
			}
	   		
	   		// 3. Построение завершения HTML-файла
	   		summary += "</center>";
	   		
	   		writer.append("</body></html>");
	   		writer.flush();
	   		writer.close();
	   		
		} catch (IOException e) {
			toast(mResources.getString(R.string.msg_unable_save_file));
			return true;
		}
        return true;
    }
    
    // Обработка вверх общая по линии папы и мамы!
	public void ParentsHi(String sMan, int i) {
   		// 1. Вертикальный уровень +1
   		aPeoples.set(level, aPeoples.get(level) + GeneralUtils.DrawMenRing(sMan,
   				GeneralValues.listBirth.get(i), GeneralValues.listDeath.get(i), SexPerson(i)));
   		level++;

   		// Makes sure the next row exists before any child appends to it. Rows grow one at a time,
   		// so level never goes more than one past the end.
   		if (!(aPeoples.size() > level)) aPeoples.add("");
   		aLine.add(i);
   		// 2. Поиск всего списка файла на присутствие родственника
   		for(int g = 0; g < GeneralValues.listMans.size(); g++) {
   			// Если вложения по линии ПАПЫ
   			if(SexPerson(i) == 0) {
   				String[] aFather = GeneralValues.listFather.get(g).split("\\:"); 
   				for(int k = 0; k < aFather.length; k++) if(aFather[k].equalsIgnoreCase(sMan) && aLine.indexOf(g) == -1) ParentsHi(GeneralValues.listMans.get(g),g);
   			}
   			// Если вложения по линии МАМЫ
   			if(SexPerson(i) == 1) {
   				String[] aMother = GeneralValues.listMother.get(g).split("\\:");
   				for(int k = 0; k < aMother.length; k++) if(aMother[k].equalsIgnoreCase(sMan) && aLine.indexOf(g) == -1) ParentsHi(GeneralValues.listMans.get(g),g);
   			}
   		}
   		aLine.remove(aLine.size() - 1);
   		// Restores the depth so sibling branches draw on the same row.
   		level--;
	}
    // Обработка вниз общая по линии папы и мамы!
	public void ParentsLo(String sMan, int i) {
   		String sFather = GeneralValues.listFather.get(i);
   		String sMother = GeneralValues.listMother.get(i);
   		if (sFather.trim().length() == 0 && sMother.trim().length() == 0) return;
   		int iFather, iMother;
    	// 1. Вертикальный уровень +1
   		level++;
   		if (!(aPeoples.size() > level)) aPeoples.add("");
   		// iRetrFather is used for the mother too, since the lookup is a plain name search. An
   		// unknown name gives -1, and listBirth.get(-1) then throws.
   		iFather = iRetrFather(sFather); iMother = iRetrFather(sMother);

   		if (sFather.trim().length() > 0 && sMother.trim().length() == 0) {
   			aPeoples.set(level,aPeoples.get(level) + GeneralUtils.DrawMenRing(sFather,
   					GeneralValues.listBirth.get(iFather), GeneralValues.listDeath.get(iFather), 0));
   		} else if (sFather.trim().length() == 0 && sMother.trim().length() > 0) {
   			aPeoples.set(level,aPeoples.get(level) + GeneralUtils.DrawMenRing(sMother,
   					GeneralValues.listBirth.get(iMother), GeneralValues.listDeath.get(iMother), 1));
   		} else {
    		// With both parents present, the father is drawn before the mother on the same row.
    		aPeoples.set(level,aPeoples.get(level) + GeneralUtils.DrawMenRing(sFather,
    				GeneralValues.listBirth.get(iFather), GeneralValues.listDeath.get(iFather), 0));
       		aPeoples.set(level,aPeoples.get(level) + GeneralUtils.DrawMenRing(sMother,
       				GeneralValues.listBirth.get(iMother), GeneralValues.listDeath.get(iMother), 1));
    	}
   		
   		// 2. Если имя Отца существует, то проверка на родственников
   		for(int g = 0; g < GeneralValues.listMans.size(); g++) {
   			if (GeneralValues.listMans.get(g).equalsIgnoreCase(sFather)) ParentsLo(GeneralValues.listMans.get(g),g);
   			if (GeneralValues.listMans.get(g).equalsIgnoreCase(sMother)) ParentsLo(GeneralValues.listMans.get(g),g);
   		}
   		level--;
   	}
	/**
	 * Returns 0 for male, 1 for female and -1 for anything else. Comparison ignores case against
	 * the localized strings.
	 */
	public int SexPerson(int i) {
    	if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_male))) return 0;
    	else if(GeneralValues.listGender.get(i).equalsIgnoreCase(mResources.getString(R.string.gender_female))) return 1;
    	else return -1;
	}
   	// Есть ли в основном массиве файла Имя Отца?
   	public int iRetrFather(String sFath) {
   		if(sFath.trim().length() > 0) {
   			for(int k = 0; k < GeneralValues.listMans.size(); k++) {
   				if(GeneralValues.listMans.get(k).equalsIgnoreCase(sFath)) return k;
   			}
   		}
   		return -1; 
   	}
   	public int iRetrMother(String sMoth) {
   		if(sMoth.trim().length() > 0) {
   			for(int k = 0; k < GeneralValues.listMans.size(); k++) {
   				if(GeneralValues.listMans.get(k).equalsIgnoreCase(sMoth)) return k;
   			}
   		}
   		return -1; 
   	}
   	// Способ тестирования имен родных-знакомых в основном списке (пустое имя считается допустимым)
   	public boolean isPerson(String sName) {
   		if(sName.trim().length() > 0) {
   			for(int k = 0; k < GeneralValues.listMans.size(); k++)
   				if(GeneralValues.listMans.get(k).equalsIgnoreCase(sName)) return true;
   			return false;
   		}
   		return true;
   	}
   	
	// Оповещение пользователя; сейчас ничего не делает
	public void toast(String s) {
	}
}
