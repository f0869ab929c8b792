/*
 * Imports a GEDCOM-style genealogy text file on a worker thread and turns it into per-person rows
 * that are saved as a semicolon CSV. Reading is a line-driven state machine: the level digit at
 * the start of each line picks a branch, and flags set by the last level-0 record (HEAD, INDI,
 * FAM, NOTE) and the last level-1 event (BIRT, DEAT, MARR, OBJE) decide where a line's value goes.
 * All parse state lives in static fields that onPreExecute resets, doInBackground fills, and
 * onPostExecute writes out through SaveStringGrid. Along the way, note text is written to
 * per-person .txt files, photos are copied to fotoPath, and progress goes to an IProgressTracker
 * that may be detached and reattached.
 */
package asynctaskmanager.gedcom;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.com.brivibex.GeneralConst;
import ru.com.brivibex.GeneralUtils;
import ru.com.brivibex.GeneralValues;
import ru.com.brivibex.R;

/**
 * Takes no parameters, publishes progress strings, and returns true only when the source file
 * existed and was read without an I/O error.
 */
public final class TaskGedImp extends AsyncTask<Void, String, Boolean> {
	/**
	 * May be null while no screen is attached; setProgressTracker attaches it and onCancelled and
	 * onPostExecute drop it.
	 */
	private IProgressTracker mProgressTracker;
	/**
	 * The last progress text, kept so that a tracker attached later can be shown it at once.
	 */
	private String mProgressMessage;
	protected final Resources mResources;
	private String sourceFile;

	/**
	 * Parallel columns indexed by person index: each INDI record appends one empty entry to every
	 * list, so all lists stay the same length and position i in each belongs to the same person.
	 */
	public static ArrayList<String> listBirth, listDeath, listMans, listGender,
			listFather, listMother, listPlaceb, listPlaced, listSpouse, listNati,
			listOccu, listPlacel, listCall, listEmail, listPlacet, listEducat,
			listRelig;

	/**
	 * Per person, indi_id holds the person index (equal to its position), indi_indi the number
	 * parsed from the GEDCOM id, and indi_famc, indi_fams and indi_note the parsed family and note
	 * references, or -1 when absent.
	 */
	public static ArrayList<Integer> indi_id, indi_indi, indi_famc, indi_fams,
			indi_note, pfam_id, pfam_father, pfam_mother, pfam_childr, pchi_id,
			pchi_childr;

	/**
	 * Used only for the progress percentage: bytes of lines read so far, out of the file length.
	 */
	private static long bytesRead, fileSize;
	private static String buf, line, value,
			code_char, headDate, dateFrom,
			dateTo, sWeddin, sPlacew, husband, wife, dateText, noteOwner, inlineNoteOwner, notes,
			person, sSpouse;
	/**
	 * cur is the current person index (-1 before the first INDI); father and mother hold GEDCOM
	 * ids from the current family, not indices. i, ii and id are scratch values that DateFromStr
	 * and InsertSpouse also overwrite.
	 */
	private static int id, cur, i, ii, father, mother, ifather, imother,
			childr;
	/**
	 * Stays null until onPostExecute runs, which lets setProgressTracker tell a late tracker that
	 * the task has already finished.
	 */
	private Boolean mResult;
	/**
	 * head, indi, fam and note give the kind of the current level-0 record, while birt, dead,
	 * marr, obje and chan give the level-1 event that the following level-2 lines belong to.
	 */
	private static boolean head, indi = false, fam = false, note = false,
			birt = false, dead = false, marr = false, found = false,
			trlr = false, obje = false, chan = false;
	/**
	 * Scratch slots for up to four space-separated words of a date, filled by DateFromStr.
	 */
	private static String dmy[] =  {   "   " , "   " , "   " , "   "  };
	
	public void toast(String msg) {
	}

	/**
	 * Only stores its inputs; the file is not opened until doInBackground.
	 */
	public TaskGedImp(Resources resources, String sourceFile) {
		mResources = resources;
		this.sourceFile = sourceFile;

		mProgressMessage = mResources.getString(R.string.task_starting);
	}

	/**
	 * Replays the last message and, if the task has already ended, calls onComplete straight away.
	 * This way a tracker attached after the screen is rebuilt still sees the end. Passing null
	 * detaches the tracker.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);

			if (mResult != null) {
				mProgressTracker.onComplete();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the tracker stops any further callbacks after a cancel.
		mProgressTracker = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread and keeps the message for a tracker attached later.
		mProgressMessage = values[0];
		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
		}
	}

	@Override
	protected void onPreExecute() {
		listBirth = new ArrayList<>();
		listDeath = new ArrayList<>();
		listMans = new ArrayList<>();
		listGender = new ArrayList<>();
		listFather = new ArrayList<>();
		listMother = new ArrayList<>();
		listPlaceb = new ArrayList<>();
		listPlaced = new ArrayList<>();
		listSpouse = new ArrayList<>();
		listNati = new ArrayList<>();
		listOccu = new ArrayList<>();
		listPlacel = new ArrayList<>();
		listCall = new ArrayList<>();
		listEmail = new ArrayList<>();
		listPlacet = new ArrayList<>();
		listEducat = new ArrayList<>();
		listRelig = new ArrayList<>();

		indi_id = new ArrayList<>();
		indi_indi = new ArrayList<>();
		indi_famc = new ArrayList<>();
		indi_fams = new ArrayList<>();
		indi_note = new ArrayList<>();
		pfam_id = new ArrayList<>();
		pfam_father = new ArrayList<>();
		pfam_mother = new ArrayList<>();
		pfam_childr = new ArrayList<>();
		pchi_id = new ArrayList<>();
		pchi_childr = new ArrayList<>();

		bytesRead = 0;
		notes = "";
		noteOwner = "";
		inlineNoteOwner = "";
		cur = -1;
		sSpouse = "";
		sWeddin = "";
		sPlacew = "";
		// No family is open yet, so the first FAM line links no one left from an earlier import.
		father = -1;
		mother = -1;
		birt = false;
		dead = false;
		marr = false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Stored before anything else so that a tracker attached later still receives onComplete.
		mResult = result;
		// Saved even while no screen is attached (it turns), so the import is never lost. A failed
		// import leaves the CSV as it was.
		if (result) {
			SaveStringGrid(GeneralValues.mainPath + GeneralValues.fileCSV);
			GeneralValues.reLoadBase = true;
			GeneralValues.rePaintScreen = true;
		}
		if (mProgressTracker != null) {
			mProgressTracker.onComplete();
		}
		mProgressTracker = null;
	}

	@SuppressWarnings("resource")
	@Override
	protected Boolean doInBackground(Void... params) {
		// Reads the file one line at a time; each line is routed by its level digit and then by
		// the flags set by the records above it.
		try {
			File file = new File(sourceFile);

			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);

				InputStreamReader isr;
				// A blank charset name falls back to the platform default charset.
				if (GeneralValues.nameCharSet.trim().length() > 0) {
					isr = new InputStreamReader(fis, GeneralValues.nameCharSet);
				} else {
					isr = new InputStreamReader(fis);
				}

				BufferedReader bfr = new BufferedReader(isr);
				fileSize = file.length();

				while ((buf = bfr.readLine()) != null) {
					if (isCancelled()) {
						return false;
					}

					// Counts each line's bytes in the default charset, without its line
					// terminator. For example, 5000 of 20000 bytes reports 25. An empty file
					// yields no lines, so the division is never reached.
					bytesRead = bytesRead + buf.getBytes().length;
					publishProgress(mResources.getString(
							R.string.task_working, (bytesRead * 100) / fileSize));

					// The upper-cased, trimmed copy is used to find tags, while values are cut
					// from buf so they keep their original case.
					line = buf.toUpperCase().trim();
					if (line.length() <= 0) {
						continue;
					}
					// Only levels 0, 1 and 2 are handled; lines at deeper levels are skipped.
					if (line.substring(0, 1).equalsIgnoreCase("0")) {
						
						// Anything after the trailer record is ignored.
						trlr = line.indexOf("TRLR") != -1;
						if (trlr) {
							break;
						}

						// Each of these flags is recomputed on every level-0 line, so a new record
						// clears the flags of the one before it.
						head = line.indexOf("HEAD") != -1;

						indi = line.indexOf("INDI") != -1;
						if (indi) {
							// The first INDI makes cur 0 and appends index 0 along with empty
							// fields, so the level-1 lines that follow can use set(cur, ...).
							cur = cur + 1;

							indi_id.add(cur);
							indi_indi.add(Integer.parseInt(GeneralUtils
									.strNumBetween(line.substring(1))));
							indi_famc.add(-1);
							indi_fams.add(-1);
							indi_note.add(-1);

							listBirth.add("");
							listDeath.add("");
							listMans.add("");
							listGender.add("");
							listFather.add("");
							listMother.add("");
							listPlaceb.add("");
							listPlaced.add("");
							listSpouse.add("");
							listNati.add("");
							listOccu.add("");
							listPlacel.add("");
							listCall.add("");
							listEmail.add("");
							listPlacet.add("");
							listEducat.add("");
							listRelig.add("");

							// Starting a new person flushes the previous person's inline note into
							// textPath/<name>.txt. The flush happens only when the name is a plain
							// file name, and CreateStringGrid never overwrites an existing file.
							if (inlineNoteOwner.length()>0 && notes.length()>0) {
								value = GeneralValues.textPath + inlineNoteOwner + ".txt";
								if (isPlainFileName(inlineNoteOwner + ".txt")) {
									CreateStringGrid(value, notes);
								}
								notes = "";
								inlineNoteOwner = "";
							}
						}

						fam = line.indexOf("FAM") != -1;
						if (fam) {
							// The previous family's HUSB, WIFE and wedding data are still pending,
							// so they are linked before the ids are reset for the new family.
							InsertSpouse();
							
							father = -1;
							mother = -1;
						}

						note = line.indexOf("NOTE") != -1;
						// Writes any pending note text first: before the first NOTE record it is the
						// last person's inline note. It then finds the person whose note
						// reference matches this NOTE record id, so the following CONT/CONC text
						// is saved under that person's name.
						if (note) {
							if (noteOwner.length() == 0) {
								noteOwner = inlineNoteOwner;
								inlineNoteOwner = "";
							}
							if (noteOwner.length() > 0 && notes.length() > 0) {
								value = GeneralValues.textPath + noteOwner + ".txt";
								if (isPlainFileName(noteOwner + ".txt")) {
									CreateStringGrid(value, notes);
								}
							}
							notes = "";
							noteOwner = "";
							// The first person whose note reference equals this NOTE id becomes
							// the owner; the search stops at the first match.
							try {
								ii = Integer.parseInt(GeneralUtils
										.strNumBetween(line.substring(1)));
							} catch (NumberFormatException nfe) {
								ii = -1;
							}
							for (id = 0; id < indi_id.size(); id++) {
								if (indi_note.get(id) == ii) {
									noteOwner = listMans.get(indi_id.get(id)).trim();
									break;
								}
							}
						}
					} else if (line.substring(0, 1).equalsIgnoreCase("1")) {
						// The offset +5 skips the four-letter tag and one space.
						if (head) {
							if (line.indexOf("DATE") != -1) {
								i = line.indexOf("DATE");
								headDate = buf.substring(i + 5);
							} else if (line.indexOf("CHAR") != -1) {
								i = line.indexOf("CHAR");
								code_char = buf.substring(i + 5).toUpperCase()
										.trim();
							}
						} else if (indi) {
							// Clearing these on every level-1 line ties a level-2 DATE or PLAC
							// only to the event directly above it.
							marr = false;
							birt = false;
							chan = false;
							dead = false;
							obje = false;

							// Requires NAME near the start of the trimmed line, for example at
							// index 2 in "1 NAME".
							if (line.indexOf("NAME") != -1
									&& line.indexOf("NAME") < 4) {
								i = line.indexOf("NAME");
								person = buf.substring(i + 4);

								// Moves the slashed surname to the front. For "1 NAME John
								// /Smith/", person is " John /Smith/" with the slash at 6, value
								// becomes "Smith", and the result is "Smith John".
								i = person.indexOf("/");
								if (i != -1) {
									value = person.substring(i + 1).trim();
									value = GeneralUtils.strDeleteAll(value,
											'/').trim();
									if (value.trim().length() > 0) {
										value += " ";
										person = value
												+ person.substring(0, i - 1)
														.trim();
									} else {
										person = person.substring(0, i - 1)
												.trim();
									}
								}

								// Names must be unique because they are keys for the parent and
								// spouse columns and for note and photo file names. A second
								// "Smith John" becomes "Smith John 1", and a third becomes "Smith
								// John 10", since the counter 2 is written in binary.
								ii = 0;
								value = person;
								while (listMans.indexOf(value) != -1) {
									ii = ii + 1;
									value = person + " "
											+ Integer.toBinaryString(ii);
								}
								person = value;

								listMans.set(cur, person);
								// Records who owns any inline note text that follows.
								inlineNoteOwner = person;
							} else if (line.indexOf("SEX") != -1) {
								i = line.indexOf("SEX");
								value = line.substring(i + 3).trim();

								// Only a value starting with M or F sets a gender; any other value
								// leaves the field empty.
								if (value.trim().length() > 0) {
									if (value.substring(0, 1).equalsIgnoreCase(
											"M")) {
										listGender.set(cur, mResources
												.getString(R.string.gender_male));
									}
									if (value.substring(0, 1).equalsIgnoreCase(
											"F")) {
										listGender
												.set(cur,
														mResources
																.getString(R.string.gender_female));
									}
								}
							} else if (line.indexOf("NATI") != -1) {
								i = line.indexOf("NATI");
								listNati.set(cur, buf.substring(i + 5));
							} else if (line.indexOf("OCCU") != -1) {
								i = line.indexOf("OCCU");
								listOccu.set(cur, buf.substring(i + 5));
							} else if (line.indexOf("EDUC") != -1) {
								i = line.indexOf("EDUC");
								listEducat.set(cur, buf.substring(i + 5));
							} else if (line.indexOf("RELI") != -1) {
								i = line.indexOf("RELI");
								listRelig.set(cur, buf.substring(i + 5));
							} else if (line.indexOf("BIRT") != -1) {
								// These events only set flags, because their data arrives on the
								// level-2 lines that follow.
								birt = true;
							} else if (line.indexOf("CHAN") != -1) {
								chan = true;
							} else if (line.indexOf("DEAT") != -1) {
								dead = true;
							} else if (line.indexOf("FAMC") != -1) {
								i = line.indexOf("FAMC");
								indi_famc
										.set(cur,
												Integer.parseInt(GeneralUtils
														.strNumBetween(line
																.substring(i + 5))));
							} else if (line.indexOf("FAMS") != -1) {
								i = line.indexOf("FAMS");
								indi_fams
										.set(cur,
												Integer.parseInt(GeneralUtils
														.strNumBetween(line
																.substring(i + 5))));
							} else if (line.indexOf("OBJE") != -1) {
								obje = true;
							} else if (line.indexOf("NOTE") != -1) {
								i = line.indexOf("NOTE");

								value = line.substring(i + 4).trim();
								// A value containing "@" is a reference to a level-0 NOTE record
								// and is stored as a number. Any other value starts a new inline
								// note, replacing the pending text.
								if (value.trim().length() > 0) {
									if (line.substring(i + 5).indexOf("@") != -1) {
										indi_note
												.set(cur,
														Integer.parseInt(GeneralUtils
																.strNumBetween(line
																		.substring(i + 5))));
									} else {
										notes = buf.substring(i + 5) + "\n";
									}
								}
							}
						} else if (fam) {
							// Cleared on every level-1 line, so only a level-2 DATE or PLAC right
							// under MARR is taken as the wedding's.
							marr = false;
							// Stores raw GEDCOM ids; CHIL and InsertSpouse turn them into person
							// indices later, so HUSB and WIFE must come before CHIL.
							if (line.indexOf("HUSB") != -1) {
								i = line.indexOf("HUSB");
								father = Integer.parseInt(GeneralUtils
										.strNumBetween(line.substring(i + 5)));
							} else if (line.indexOf("WIFE") != -1) {
								i = line.indexOf("WIFE");
								mother = Integer.parseInt(GeneralUtils
										.strNumBetween(line.substring(i + 5)));
							} else if (line.indexOf("CHIL") != -1) {
								// Finds the child by GEDCOM id, then writes the names of the
								// family's father and mother into that child's columns. Only
								// people from INDI records read earlier can be matched. For
								// example, HUSB @I1@, WIFE @I2@ and CHIL @I3@ give I3 the names of
								// I1 and I2.
								i = line.indexOf("CHIL");
								childr = Integer.parseInt(GeneralUtils
										.strNumBetween(line.substring(i + 5)));

								found = false;
								for (id = 0; id < indi_id.size(); id++) {
									if (indi_indi.get(id) == childr) {
										found = true;
										break;
									}
								}

								if (found) {
									// From here on, childr holds the child's person index instead
									// of its GEDCOM id.
									childr = indi_id.get(id);

									if (father != -1) {
										found = false;
										for (id = 0; id < indi_id.size(); id++) {
											if (indi_indi.get(id) == father) {
												found = true;
												break;
											}
										}
										if (found) {
											listFather.set(childr,
													listMans.get(indi_id
															.get(id)));
										}
									}
									if (mother != -1) {
										found = false;
										for (id = 0; id < indi_id.size(); id++) {
											if (indi_indi.get(id) == mother) {
												found = true;
												break;
											}
										}
										if (found) {
											listMother.set(childr,
													listMans.get(indi_id
															.get(id)));
										}
									}
								}
							}else if (line.indexOf("MARR") != -1) {
								marr = true;
							}
						}else if (note) {
							// CONT adds a line break and CONC joins text without one. The length
							// check skips "1 CONT", which has six characters and no text.
							if (line.indexOf("CONT") != -1) {
								i = line.indexOf("CONT");
								if (line.trim().length() > 6) {
									notes = notes + buf.substring(i + 5) + "\n";
								}
							} else if (line.indexOf("CONC") != -1) {
								i = line.indexOf("CONC");
								if (line.trim().length() > 6) {
									notes = notes + buf.substring(i + 5);
								}
							}
						}
					} else if (line.substring(0, 1).equalsIgnoreCase("2")) {
						// Level-2 lines go to whichever event flag the last level-1 line of this
						// person set.
						if (indi) {
							if (birt) {
								if (line.indexOf("DATE") != -1) {
									i = line.indexOf("DATE");
									value = line.substring(i + 4).trim();

									if (value.trim().length() > 0) {
										// Approximate markers are dropped, while BEF, AFT and BET
										// are turned into localized words. For example, "BEF 1900"
										// becomes the localized "before" word, a space, and
										// DateFromStr("1900").
										value = value.replaceAll("EST", "");
										value = value.replaceAll("CIR", "");
										value = value.replaceAll("ABT", "");

										if (value.indexOf("BEF") != -1) {
											i = value.indexOf("BEF");
											dateText = value.substring(i + 3)
													.trim();
											listBirth
													.set(cur,
															mResources
																	.getString(R.string.code_gedcom_before)
																	+ " "
																	+ DateFromStr(dateText));
										} else if (value.indexOf("AFT") != -1) {
											i = value.indexOf("AFT");
											dateText = value.substring(i + 3)
													.trim();
											listBirth
													.set(cur,
															mResources
																	.getString(R.string.code_gedcom_after)
																	+ " "
																	+ DateFromStr(dateText));
										} else if (value.indexOf("BET") != -1) {
											i = value.indexOf("BET");
											// Cutting at +2 leaves the "T" of "BET", which
											// substring(1, i) then skips. For "BET 1850 AND 1860",
											// dateText is "T 1850 AND 1860", AND is at 7, dateFrom
											// is "1850" and dateTo is "1860".
											dateText = value.substring(i + 2)
													.trim();
											if (dateText.indexOf("AND") != -1) {
												i = dateText.indexOf("AND");
												dateFrom = dateText.substring(
														1, i).trim();
												dateTo = dateText
														.substring(i + 3)
														.trim();
												listBirth
														.set(cur,
																mResources
																		.getString(R.string.code_gedcom_between)
																		+ " "
																		+ DateFromStr(dateFrom)
																		+ " "
																		+ mResources
																				.getString(R.string.code_gedcom_and)
																		+ " "
																		+ DateFromStr(dateTo));
											} else {
												listBirth
														.set(cur,
																mResources
																		.getString(R.string.code_gedcom_between)
																		+ " "
																		+ DateFromStr(dateText));
											}
										} else {
											listBirth.set(cur,
													DateFromStr(value.trim()));
										}
									}
								} else if (line.indexOf("PLAC") != -1) {
									i = line.indexOf("PLAC");
									// Skips a bare "2 PLAC" that has no place text.
									if (line.trim().length() > 6) {
										listPlaceb.set(cur, buf.substring(i + 5));
									}
								}
							}else if (dead) {
								if (line.indexOf("DATE") != -1) {
									i = line.indexOf("DATE");
									value = line.substring(i + 4).trim();

									if (value.trim().length() > 0) {
										value = value.replaceAll("EST", "");
										value = value.replaceAll("CIR", "");
										value = value.replaceAll("ABT", "");

										if (value.indexOf("BEF") != -1) {
											i = value.indexOf("BEF");
											dateText = value.substring(i + 3)
													.trim();
											listDeath
													.set(cur,
															mResources
																	.getString(R.string.code_gedcom_before)
																	+ " "
																	+ DateFromStr(dateText));
										} else if (value.indexOf("AFT") != -1) {
											i = value.indexOf("AFT");
											dateText = value.substring(i + 3)
													.trim();
											listDeath
													.set(cur,
															mResources
																	.getString(R.string.code_gedcom_after)
																	+ " "
																	+ DateFromStr(dateText));
										} else if (value.indexOf("BET") != -1) {
											i = value.indexOf("BET");
											dateText = value.substring(i + 2)
													.trim();
											if (dateText.indexOf("AND") != -1) {
												i = dateText.indexOf("AND");
												dateFrom = dateText.substring(
														1, i).trim();
												dateTo = dateText
														.substring(i + 3)
														.trim();
												listDeath
														.set(cur,
																mResources
																		.getString(R.string.code_gedcom_between)
																		+ " "
																		+ DateFromStr(dateFrom)
																		+ " "
																		+ mResources
																				.getString(R.string.code_gedcom_and)
																		+ " "
																		+ DateFromStr(dateTo));
											} else {
												listDeath
														.set(cur,
																mResources
																		.getString(R.string.code_gedcom_between)
																		+ " "
																		+ DateFromStr(dateText));
											}
										} else {
											listDeath.set(cur,
													DateFromStr(value.trim()));
										}
									}
								} else if (line.indexOf("PLAC") != -1) {
									i = line.indexOf("PLAC");
									if (line.trim().length() > 6) {
										listPlaced
												.set(cur, buf.substring(i + 5));
									}
								} else if (line.indexOf("SOUR TOMBSTONE") != -1) {
									// The check against 16, the length of "2 SOUR TOMBSTONE",
									// requires some text after the tag.
									i = line.indexOf("SOUR TOMBSTONE");
									if (line.trim().length() > 16) {
										listPlacet.set(cur, buf
												.substring(i + 15).trim());
									}
								}
							}else if (obje) {
								// Copies the file named after FILE to fotoPath/<person>.jpg, where
								// person is the name from the last NAME line.
								i = line.indexOf("FILE");
								value = buf.substring(i + 4).trim();
								if (value.trim().length() > 0) {
									if (new File(value).exists()
											&& isPlainFileName(person + ".jpg")) {
										line = GeneralValues.fotoPath + person
												+ ".jpg";
										copyFiles(value, line);
									}
								}
							}
						}
						// Checked on its own rather than as an else branch, since indi and fam
						// come from separate tests on the same level-0 line.
						if (fam) {
							if (marr) {
								if (line.indexOf("DATE") != -1) {
									i = line.indexOf("DATE");
									value = line.substring(i + 4).trim();

									if (value.trim().length() > 0) {
										value = value.replaceAll("EST", "");
										value = value.replaceAll("CIR", "");
										value = value.replaceAll("ABT", "");

										if (value.indexOf("BEF") != -1) {
											i = value.indexOf("BEF");
											dateText = value.substring(i + 3)
													.trim();
											sWeddin = mResources
													.getString(R.string.code_gedcom_before)
													+ " " + DateFromStr(dateText);
										} else if (value.indexOf("AFT") != -1) {
											i = value.indexOf("AFT");
											dateText = value.substring(i + 3)
													.trim();
											sWeddin = mResources
													.getString(R.string.code_gedcom_after)
													+ " " + DateFromStr(dateText);
										} else if (value.indexOf("BET") != -1) {
											i = value.indexOf("BET");
											dateText = value.substring(i + 2)
													.trim();
											if (dateText.indexOf("AND") != -1) {
												i = dateText.indexOf("AND");
												dateFrom = dateText.substring(
														1, i).trim();
												dateTo = dateText
														.substring(i + 3)
														.trim();
												sWeddin = mResources.getString(R.string.code_gedcom_between)
																+ " "
																+ DateFromStr(dateFrom)
																+ " "
																+ mResources
																		.getString(R.string.code_gedcom_and)
																+ " "
																+ DateFromStr(dateTo);
											} else {
												sWeddin = mResources.getString(R.string.code_gedcom_between)
																+ " " + DateFromStr(dateText);
											}
										} else {
											sWeddin = DateFromStr(value.trim());
										}
									}
								} else if (line.indexOf("PLAC") != -1) {
									i = line.indexOf("PLAC");
									if (line.trim().length() > 6) {
										sPlacew = buf.substring(i + 5);
									}
								}
							}
						}

						// Outside NOTE records, level-2 CONT and CONC lines extend the pending
						// inline note of the current person.
						if (!note) {
							if (line.indexOf("CONT") != -1) {
								i = line.indexOf("CONT");
								if (line.trim().length() > 6) {
									notes = notes + buf.substring(i + 5) + "\n";
								}
							} else if (line.indexOf("CONC") != -1) {
								i = line.indexOf("CONC");
								if (line.trim().length() > 6) {
									notes = notes + buf.substring(i + 5);
								}
							}
						}
					}
				}
				
				// The last note has no following NOTE record to write it, so it is written here. With
				// no NOTE record at all it is the last person's inline note.
				if (noteOwner.length() == 0) {
					noteOwner = inlineNoteOwner;
				}
				if (noteOwner.length() > 0 && notes.length() > 0 && isPlainFileName(noteOwner + ".txt")) {
					CreateStringGrid(GeneralValues.textPath + noteOwner + ".txt", notes);
				}
				// The last family has no later FAM line to trigger its spouse link, so it is
				// linked here.
				InsertSpouse();
			}
			// A missing file imports nothing and is a failure, so the CSV is kept.
			return file.exists();

		} catch (final FileNotFoundException e) {
			toast(mResources.getString(R.string.msg_file_not_found)
					+ e.getMessage());
		} catch (final IOException e) {
			toast(mResources.getString(R.string.msg_error_loading_file)
					+ e.getMessage());
		}

		return false;
	}

	/**
	 * Accepts only a name without a directory part, so a person name containing a path separator,
	 * or equal to "." or "..", skips that note or photo.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * Writes text to a new file and never overwrites an existing one, so re-importing keeps the
	 * first note text. It always returns an empty string, and a failed write is only reported
	 * through toast.
	 */
	private String CreateStringGrid(String newfile, String text) {
		File file = new File(newfile);
		if (file.exists()) {
			return "";
		}

		try {
			FileWriter writer = new FileWriter(file);

			writer.append(text);

			writer.flush();
			writer.close();
		} catch (Exception err) {
			toast(mResources.getString(R.string.msg_unable_save_file)
					+ newfile);
		}

		return "";
	}

	/**
	 * Writes one semicolon-separated row per person: 17 fields followed by an empty one. Any
	 * ";" inside a value would shift the columns.
	 */
	public String SaveStringGrid(String newfile) {
		try {
			File file = new File(newfile);
			if (file.exists()) {
				// The old CSV is removed and rewritten in full; the row count follows listMans.
				file.delete();
			}

			FileWriter writer = new FileWriter(new File(newfile));

			for (int i = 0; i < listMans.size(); i++) {
				writer.append(listBirth.get(i) + ";" + listDeath.get(i)+ ";" + listMans.get(i) + ";" + listFather.get(i)
						+ ";" + listMother.get(i) + ";" + listGender.get(i)
						+ ";" + listPlaceb.get(i) + ";" + listPlaced.get(i)
						+ ";" + listSpouse.get(i) + ";" + listNati.get(i) + ";"
						+ listOccu.get(i) + ";" + listPlacel.get(i) + ";"
						+ listCall.get(i) + ";" + listEmail.get(i) + ";"
						+ listPlacet.get(i) + ";" + listEducat.get(i) + ";" + listRelig.get(i) + ";;\n");
			}

			writer.flush();
			writer.close();
		} catch (Exception err) {
			toast(mResources.getString(R.string.msg_unable_save_file)
					+ newfile);
		}

		return "";
	}

	/**
	 * Orders the three parts by the positions of d, M and y in the pattern. "dd.MM.yyyy" gives rd
	 * 0, rm 3 and ry 6, so the day comes first. Any order other than the four listed returns an
	 * empty string.
	 */
	public String DateDMY(String day, String mount, String year, String pattern) {
		int rd, rm, ry;

		rd = pattern.indexOf("d"); 
		rm = pattern.indexOf("M");
		ry = pattern.indexOf("y");

		if (rd < rm && rm < ry)
			return day + GeneralValues.DateSeparate + mount + GeneralValues.DateSeparate + year;
		else if (rm < rd && rd < ry)
			return mount + GeneralValues.DateSeparate + day + GeneralValues.DateSeparate + year;
		else if (ry < rm && rm < rd)
			return year + GeneralValues.DateSeparate + mount + GeneralValues.DateSeparate + day;
		else if (ry < rd && rd < rm)
			return year + GeneralValues.DateSeparate + day + GeneralValues.DateSeparate + mount;
		else
			return "";
	}

	/**
	 * Splits the date on spaces into at most four words. One word is returned as it is, two are
	 * read as month and year with day "00", and three as day, month and year. With four or more
	 * words, the first four are joined without spaces and the rest are dropped.
	 */
	public String DateFromStr(String str) {
		
		int wordCount = 0; 
		
		for (i = 0; i < 4; i++) {
			ii = str.indexOf(" ");
			if (ii > 0) { 
				dmy[i] = str.substring(0, ii);
				str = str.substring(ii+1).trim();
				wordCount++; 
			} else { 
				dmy[i] = str;
				wordCount++;
				break;
			} 
		}
		// wordCount равен количеству слов, в массиве dmy хранятся компоненты даты;
		// обработка в зависимости от того, сколько строк с разделительными пробелами встретилось

		if (wordCount == 1) {
			str = dmy[0];
		} else if (wordCount == 2) {
			
			ii = 0;
			
			// Matching is case-insensitive; the i-th SMonth3 entry becomes month i+1 and is
			// zero-padded, and an unmatched word gives "00".
			for (i = 0; i < 12; i++) {  // переконвертим месяц словом в цифру
				if (GeneralValues.SMonth3[i].equalsIgnoreCase(dmy[0])) {
					ii = i+1; 
				}
			}
			if (ii > 9) {
				dmy[0] = Integer.toString(ii);
			} else {
				dmy[0] = "0" + Integer.toString(ii);
			}
			str = DateDMY("00", dmy[0], dmy[1], GeneralValues.format);
			
		} else if (wordCount == 3) {
			
			ii = 0;
			
			for (i = 0; i < 12; i++) { // переконвертим месяц словом в цифру
				if (GeneralValues.SMonth3[i].equalsIgnoreCase(dmy[1])) {
					ii = i+1;
				}
			}
			if (ii > 9) {
				dmy[1] = Integer.toString(ii);
			} else {
				dmy[1] = "0" + Integer.toString(ii);
			}
			str = DateDMY(dmy[0], dmy[1], dmy[2], GeneralValues.format);
			
		} else {
			str = dmy[0] + dmy[1] + dmy[2] + dmy[3];
		} 
		
		return str;
	}
	
	/* Links the husband and wife of the current family to each other, with wedding date and place */
	public void InsertSpouse() {
	
		i = indi_indi.indexOf(father);
		if (i != -1) {
			ifather = indi_id.get(i);
		} else {
			ifather = -1;
		}
		i = indi_indi.indexOf(mother);
		if (i != -1) {
			imother = indi_id.get(i);
		} else {
			imother = -1;
		}

		if (ifather != -1 && imother != -1) {
			if (sWeddin == "" && sPlacew == "") {
				value  = "";
			} else {
				value = GeneralConst.rzd3+sWeddin+GeneralConst.rzd3+sPlacew;
			}
			wife = listSpouse.get(ifather).trim();
			if (!listMans.get(imother).equals(listMans.get(ifather))) {
				if (wife.trim().length() > 0) {
					if (wife.indexOf(listMans.get(imother)) == -1) {
						listSpouse.set(ifather, wife + GeneralConst.rzd2 + listMans.get(imother) + value);
					}
				} else {
					listSpouse.set(ifather, listMans.get(imother) + value);
				}
			}
	
			husband = listSpouse.get(imother).trim();
			if (!listMans.get(ifather).equals(listMans.get(imother))) {
				if (husband.trim().length() > 0) {
					if (husband.indexOf(listMans.get(ifather)) == -1) {
						listSpouse.set(imother, husband + GeneralConst.rzd2 + listMans.get(ifather) + value);
					}
				} else {
					listSpouse.set(imother, listMans.get(ifather) + value);
				}
			}
		}
		sSpouse = "";
		sWeddin = "";
		sPlacew = "";
		marr = false;
	}

	@SuppressWarnings("resource")
	private void copyFiles(String sIn, String sOut) {
		
		// Copying a path onto itself, compared case-insensitively, would truncate the source, so
		// it is skipped.
		if (sIn.equalsIgnoreCase(sOut)) {
			return;
		}
		
		try {
			File afile = new File(sIn);
			File bfile = new File(sOut);

			InputStream inStream = new FileInputStream(afile);
			OutputStream outStream = new FileOutputStream(bfile);

			byte[] buffer = new byte[1024];

			int length;
			// Copies in 1 KB blocks until read returns a count of zero or less.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			outStream.close();

		} catch (IOException IOex) {
		}
	}
}
