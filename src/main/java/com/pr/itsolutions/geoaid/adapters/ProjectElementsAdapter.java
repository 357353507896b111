/*
 * Shows a project's examination elements as a list of rows. Each row shows the element's name and
 * an icon that is locked when another user owns it. One touch listener per row turns gestures into
 * actions: a confirmed single tap opens the element's activity, a long press asks before deleting
 * it, and a double tap opens a dialog to edit its name, mileage and, for Core, its parameters. All
 * database work goes through one single-thread executor, so queued writes run in submission order.
 * When a result is needed, the UI code waits for it with FutureTask.get().
 */
package com.pr.itsolutions.geoaid.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.itsolutions.geotech.R;
import com.pr.itsolutions.geoaid.activity.CameraActivity;
import com.pr.itsolutions.geoaid.activity.ProbeActivity;
import com.pr.itsolutions.geoaid.activity.ProjectActivity;
import com.pr.itsolutions.geoaid.activity.borehole_src.BoreholeActivity;
import com.pr.itsolutions.geoaid.activity.core_src.CoreActivity;
import com.pr.itsolutions.geoaid.app.AppController;
import com.pr.itsolutions.geoaid.helper.RoomDBInstance;
import com.pr.itsolutions.geoaid.helper.ProjectUtils;
import com.pr.itsolutions.geoaid.helper.UserSettings;
import com.pr.itsolutions.geoaid.types.Borehole;
import com.pr.itsolutions.geoaid.types.CPT;
import com.pr.itsolutions.geoaid.types.CPTLevel;
import com.pr.itsolutions.geoaid.types.Core;
import com.pr.itsolutions.geoaid.types.DPX;
import com.pr.itsolutions.geoaid.types.LPD;
import com.pr.itsolutions.geoaid.types.ProjectElementBase;
import com.pr.itsolutions.geoaid.types.VSS;

import constants.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public class ProjectElementsAdapter <Element extends ProjectElementBase> extends RecyclerView.Adapter<ProjectElementsAdapter<Element>.ProjectElementViewHolder> {

	/**
	 * Tells DiffUtil how the old and new element lists differ, so updateElements can animate only
	 * the rows that changed.
	 */
	class DiffCallback extends DiffUtil.Callback {

		private final List<Element> oldList;
		private final List<Element> newList;

		public DiffCallback(List<Element> oldList, List<Element> newList) {
			this.oldList = oldList;
			this.newList = newList;
		}

		@Override
		public int getOldListSize() {
			return oldList.size();
		}

		@Override
		public int getNewListSize() {
			return newList.size();
		}

		/**
		 * Depends on the element's own equals; only the name is compared in areContentsTheSame.
		 */
		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			// Objects.equals makes a null name on both sides count as equal instead of throwing.
			return Objects.equals(oldList.get(oldItemPosition).name, newList.get(newItemPosition).name);
		}
	}

	/**
	 * This list is owned and changed in place by updateElements, and it is read by position in
	 * onBindViewHolder and onSingleTapConfirmed.
	 */
	private final List<Element> elements;
	private final LayoutInflater inflater;
	private final Activity activity;
	private final RoomDBInstance dbInstance;
	/**
	 * One worker thread runs every DAO call in this adapter in the order submitted. A rename
	 * queued before a mileage update is therefore applied first.
	 */
	private final ExecutorService executor;
	private final UserSettings session;
	private final String projectType;

	/**
	 * The activity must be a ProjectActivity, because the cast below reads its projectType. Any
	 * other activity throws ClassCastException here.
	 */
	public ProjectElementsAdapter(List<Element> elements, Activity activity) {
		this.elements  = elements;
		// Inflation uses the application context, not the activity. Dialogs further down use the
		// activity's own inflater instead.
		this.inflater = (LayoutInflater) AppController.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.dbInstance = RoomDBInstance.getInstance();
		this.executor = Executors.newSingleThreadExecutor();
		this.session = new UserSettings(AppController.instance);
		this.projectType = ((ProjectActivity) activity).projectType;
	}

	@Override
	public void onBindViewHolder(@NonNull ProjectElementViewHolder holder, int position) {
		holder.bindElement(this.elements.get(position));
	}

	/**
	 * Ends the worker thread once the queued updates are done.
	 */
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		// After shutdown the executor rejects new tasks, so no gesture may reach the DB helpers
		// once the adapter is detached.
		executor.shutdown();
	}

	@NonNull
	@Override
	public ProjectElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = this.inflater.inflate(R.layout.project_elements_list, parent, false);
		return new ProjectElementViewHolder(view);
	}

	/**
	 * A null list is ignored, so the adapter never starts tracking a list it was not built with.
	 */
	public void updateElements(List<Element> newList) {

		if(this.elements != null) {
			// The diff must be computed before clear(): DiffCallback holds a reference to this
			// same list, and after clearing the old size would read as zero.
			final DiffCallback diffCallback = new DiffCallback(this.elements, newList);
			final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
			this.elements.clear();
			this.elements.addAll(newList);
			// Dispatch comes after the list holds the new contents, so the notifications that
			// trigger rebinds read the updated items.
			diffResult.dispatchUpdatesTo(this);
		}
	}

	@Override
	public int getItemCount() {
		return this.elements.size();
	}

	/**
	 * Holds one row. The element field is the last element bound to the row; the delete and edit
	 * handlers act on it.
	 */
	public class ProjectElementViewHolder extends RecyclerView.ViewHolder{

		@BindView(R.id.elementName)
		public TextView elementName;
		public Element element;

		public ProjectElementViewHolder(@NonNull View itemView) {
			super(itemView);
			itemView.setOnTouchListener(new View.OnTouchListener() {
				// The detector is created once per row and tells single taps, double taps and long
				// presses apart from the raw touch stream.
				private final GestureDetector gestureDetector =
						new GestureDetector(ProjectElementsAdapter.this.activity, new GestureDetector.SimpleOnGestureListener() {

							/*
							 *          UPDATE Operations Helpers
							 * */
							private Boolean updateElementName(String previousName, String newName) {

								// update only if current new name & previous name not matched
								if(element instanceof DPX) {
									// The DAO is picked by the element's runtime type. The Boolean
									// it returns is read by confirmRename, where false stops the
									// rename.
									return outerAdapter().dbInstance.dpxDao().updateDPXName(element.project_id, previousName, newName);
								} else if(element instanceof CPT) {
									return outerAdapter().dbInstance.cptDao().updateCPTName(element.project_id, previousName, newName);
								} else if(element instanceof VSS) {
									return outerAdapter().dbInstance.vssDao().updateVSSName(element.project_id, previousName, newName);
								} else if(element instanceof LPD) {
									return outerAdapter().dbInstance.lpdDao().updateLPDName(element.project_id, previousName, newName);
								} else if(element instanceof Core) {
									return outerAdapter().dbInstance.coreDao().updateCoreName(element.project_id, previousName, newName);
								} else if(element instanceof Borehole) {
									return outerAdapter().dbInstance.boreholeDao().updateBoreholeName(element.project_id, previousName, newName);
								}

								// default: this never should happen
								return false;
							}

							/**
							 * Update method for the mileage value
							 */
							private void updateMileage(String elementNewName, String mileage) {

								// Core has no branch here; its mileage is written through
								// saveCoreParams. The element is looked up by elementNewName, so
								// the rename must already be stored.
								if(element instanceof DPX) {
									outerAdapter().dbInstance.dpxDao().updateMileage(element.project_id, elementNewName, mileage);
								} else if(element instanceof CPT) {
									outerAdapter().dbInstance.cptDao().updateMileage(element.project_id, elementNewName, mileage);
								} else if(element instanceof VSS) {
									outerAdapter().dbInstance.vssDao().updateMileage(element.project_id, elementNewName, mileage);
								} else if(element instanceof LPD) {
									outerAdapter().dbInstance.lpdDao().updateMileage(element.project_id, elementNewName, mileage);
								} else if(element instanceof Borehole) {
									outerAdapter().dbInstance.boreholeDao().updateMileage(element.project_id, elementNewName, mileage);
								}

							}


							/**
							 * Update method for Core parameters
							 */
							private void saveCoreParams(String elementNewName, String core_diameter, Double distance, String mileage) {
								// Reads the same dbInstance field that outerAdapter().dbInstance
								// reaches. Rows are found by the new name.
								dbInstance.coreDao().updateCoreParams(element.project_id, elementNewName, core_diameter, distance, mileage);
							}

							// Runs on the confirm button. It validates the name, checks ownership,
							// applies the rename, moves the photo folder, and then queues the
							// mileage or Core updates. Every early return leaves the dialog open.
							private void confirmRename(AppCompatEditText newNameEdit, View dialogView, String previousName, AtomicReference<EditText> stepEditRef, AtomicReference<Spinner> coreDiameterSpinnerRef, AlertDialog changeNameAlert, View v) {
								// Trim removes outer whitespace and the regex removes inner CR, LF
								// and tab. For example "  BH\t1\n" becomes "BH1".
								String newName = newNameEdit.getText().toString().trim().replaceAll("[\\r\\n\\t]", "");

								// Checks run in a fixed order: empty name, then forbidden
								// characters, then ownership. Each failure shows a toast and
								// stops.
								if(newName.isEmpty()) {
									ProjectUtils.showToast("Nazwa odwiertu nie może być pusta!");
									return;
								} else if(ProjectUtils.containsForbiddenChars(newName)) {
									ProjectUtils.showToast("Nazwa otworu nie może zawierać znaków \" , ' oraz `");
									return;
								}

								// Core fields
								String coreDiameter = null;
								Double distanceValue = null;

								// check if current user is equal to initiator
								Integer initiator = element.global_user_id;
								// A null global_user_id lets any user edit the element; otherwise
								// only the user whose id matches may edit it.
								if(initiator != null && initiator != session.getUserId()) {
									ProjectUtils.showToast("Nie możesz edytować badań przeprowadzonych przez innego użytkownika.");
									return;
								}

								// Get mileage value
								EditText mileageEdit = session.isMileageEnabled() ? dialogView.findViewById(R.id.mileage_value) : null;
								// Without a mileage field shown in the dialog, the stored mileage
								// is reused so nothing changes.
								String mileageValue = mileageEdit != null
										?  mileageEdit.getText().toString().trim()
										: element.mileage;

								// check only when name is changed
								if(!previousName.equals(newName)) {
									// update element name
									FutureTask<Boolean> updateNameResult = new FutureTask<>(() -> updateElementName(previousName, newName));
									// The rename runs on the worker thread, and get() waits for it
									// so the result decides what happens next. Later tasks queued
									// under newName depend on this order.
									executor.execute(updateNameResult);

									try {
										// On a false result a toast names newName, the rest of the
										// steps are skipped and the dialog stays open.
										if(!updateNameResult.get()) {
											String failedUpdateMsg;

											if(element instanceof Borehole || element instanceof Core)
												failedUpdateMsg = "Odwiert o nazwie " + newName + " już istnieje";
											else
												failedUpdateMsg = "Sondowanie o nazwie " + newName + " już istnieje";

											ProjectUtils.showToast(failedUpdateMsg);
											return;
										}

										// rename the photo examinations folder
										Integer project_version = CameraActivity.getProjectVersion(element.project_id);
										// The photo folder path is built from user, project,
										// element name, project id and version. Only the
										// element-name part differs between source and target. A
										// null version gives a toast, and the rename still counts
										// as done.
										if(project_version != null) {
											Path photo_folder = Paths.get(CameraActivity.getPhotoFolderPath(AppController.instance.getFilesDir(), session.getUserName(),
													element.projectName, previousName, String.valueOf(element.project_id), project_version));

											if(Files.exists(photo_folder)) {

												// REPLACE_EXISTING lets the move overwrite an
												// existing target, which Files.move would otherwise
												// refuse.
												Files.move(photo_folder, Paths.get(CameraActivity.getPhotoFolderPath(AppController.instance.getFilesDir(), session.getUserName(),
														element.projectName, newName, String.valueOf(element.project_id), project_version)), StandardCopyOption.REPLACE_EXISTING);
											}
										} else {
											ProjectUtils.showToast("Błąd odczytu wersji projektu [PHT]");
										}

									} catch (InterruptedException | ExecutionException | IOException e) {
										// An IOException from the move lands here after the
										// database rename has already been applied.
										ProjectUtils.showToast("Błąd podczas zmiany nazwy odwiertu");
										e.printStackTrace();
										return;
									}
								}

								// update this value either way
								if(element instanceof Core) {
									// The stored diameter and step length are the defaults, so a
									// field that cannot be read keeps its saved value.
									Core core = (Core) element;
									coreDiameter = core.srednica;
									distanceValue = core.dlugoscKroku;

									// this column is visible for CORE only
									try {
										// A text that cannot be parsed, such as "2,5", throws
										// NumberFormatException and the stored dlugoscKroku is
										// kept. "2.5" gives 2.5.
										distanceValue = Double.parseDouble(stepEditRef.get().getText().toString());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}

									// checkout core diameter
									if(coreDiameterSpinnerRef.get() != null) {
										// The spinner's adapter is built from CORE_DIAMETERS in
										// onDoubleTap, so the selected position indexes that same
										// array.
										coreDiameter = Constants.CORE_DIAMETERS[coreDiameterSpinnerRef.get().getSelectedItemPosition()];
									}

									// These copies are effectively final, as the lambda below
									// requires; the originals are reassigned above.
									String finalCoreDiameter = coreDiameter;
									Double finalDistanceValue = distanceValue;

									// update method
									// Core parameters are written on every confirm, even when
									// nothing changed.
									executor.execute(() -> saveCoreParams(newName, finalCoreDiameter, finalDistanceValue, mileageValue));
								} else {

									// Check if mileage value should be updated or not
									if(!mileageValue.equals(element.mileage)) {
										// This is queued behind the rename on the same thread, so
										// the lookup by newName finds the renamed row.
										executor.execute(() -> updateMileage(newName, mileageValue));
									}
								}

								// The dialog closes only after every check has passed; the queued
								// writes may still be running.
								changeNameAlert.dismiss();
							}

							private void dismissRenameDialog(AlertDialog alertDialog, View v) {
								alertDialog.dismiss();
							}

							// The else branch casts to Borehole, so only the six types handled
							// here may reach this method.
							private void deleteElement() {

								if(element instanceof DPX) {
									outerAdapter().dbInstance.dpxDao().deleteDPX((DPX) element);
								} else if(element instanceof CPT) {
									outerAdapter().dbInstance.cptDao().deleteCPT((CPT) element);
								} else if(element instanceof VSS) {
									outerAdapter().dbInstance.vssDao().deleteVSS((VSS) element);
								} else if(element instanceof LPD) {
									outerAdapter().dbInstance.lpdDao().deleteLPD((LPD) element);
								} else if(element instanceof Core) {
									outerAdapter().dbInstance.coreDao().deleteCore((Core) element);
								} else {
									outerAdapter().dbInstance.boreholeDao().deleteBorehole((Borehole) element);
								}
							}

							// The photo folder is deleted on the calling thread before the row
							// delete is queued. The folder is found by the element's current name.
							private void confirmRemove(AlertDialog removeAlert, View v) {

								// Remove all photo examinations first
								Integer project_version = CameraActivity.getProjectVersion(element.project_id);
								if(project_version != null) {
									Path photo_folder = Paths.get(CameraActivity.getPhotoFolderPath(AppController.instance.getFilesDir(), session.getUserName(),
											element.projectName, element.name, String.valueOf(element.project_id), project_version));

									if(Files.exists(photo_folder)) {
										CameraActivity.deleteDirectory(photo_folder.toFile());
									}
								} else {
									ProjectUtils.showToast("Błąd odczytu wersji projektu [PHT_RM]");
								}

								// delete the element from the database
								executor.execute(() -> deleteElement());

								// close the dialog
								removeAlert.dismiss();
							}

							private void dismissRemoveDialog(AlertDialog removeAlert, View v) {
								// just close the alert
								removeAlert.dismiss();
							}

							@Override
							public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
								// open examination view
								int position = getBindingAdapterPosition();
								// getBindingAdapterPosition returns -1 when the row is not bound,
								// and the range check skips that case. This handler reads the
								// element by position rather than from the holder field.
								if(position >= 0 && position < elements.size()) {
									Element element = elements.get(position);
									// Probe types open ProbeActivity. Borehole and Core pass their
									// depth field to the shared opener, and any other type is cast
									// to Core.
									if(element instanceof DPX || element instanceof VSS || element instanceof CPT || element instanceof LPD)
										openProbe(element);
									else if(element instanceof Borehole)
										openBoreholeOrCore(element, ((Borehole) element).glebokoscProfilu);
									else
										openBoreholeOrCore(element, ((Core) element).glebokoscOdwiertu);
								}
								return super.onSingleTapConfirmed(e);
							}

							@Override
							public void onLongPress(@NonNull MotionEvent e) {
								// create removing alert
								int alertWidth = (int) (AppController.instance.getResources().getDisplayMetrics().widthPixels * 0.9);
								// Sizes scale with the screen: on 1080x2340 pixels the dialog is
								// at least 972 by 280 pixels.
								int alertHeight = (int) (AppController.instance.getResources().getDisplayMetrics().heightPixels * 0.12);

								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								LayoutInflater inf 	  = activity.getLayoutInflater();
								View removeAlert 	  = inf.inflate(R.layout.remove_explicit_alert, null);

								Button removeBtn 	  = removeAlert.findViewById(R.id.remove_btn);
								Button abortBtn 	  = removeAlert.findViewById(R.id.abort_remove_btn);
								TextView elementExName= removeAlert.findViewById(R.id.remove_name_label);

								String nameLabelText = (element instanceof Borehole || element instanceof Core)
										                       ? "Czy chcesz usunąć odwiert "
										                       : "Czy chcesz usunąć sondowanie ";

								// set its name
								elementExName.setText(nameLabelText + element.name);

								// set alert size
								removeAlert.setMinimumHeight(alertHeight);
								removeAlert.setMinimumWidth(alertWidth);

								builder.setView(removeAlert);
								AlertDialog remAlert = builder.create();
								// The listeners are attached after show(). Both buttons close the
								// dialog, and only remove deletes.
								remAlert.show();

								removeBtn.setOnClickListener(v -> confirmRemove(remAlert, v));
								abortBtn.setOnClickListener(v -> dismissRemoveDialog(remAlert, v));
								super.onLongPress(e);
							}

							@Override
							public boolean onDoubleTap(@NonNull MotionEvent e) {
								/*
								 *  open 'change name' alert dialog box first: change element name
								 * */

								double heightOffset;

								// Core dialogs hold more fields and get more height. On a
								// 2340-pixel screen the minimum height is 702 pixels for Core, or
								// 421 otherwise.
								if(element instanceof Core)
									heightOffset = .3;
								else
									heightOffset = .18;

								// icon size
								int size = (int) (AppController.instance.getResources().getDisplayMetrics().heightPixels * 0.06);

								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								LayoutInflater inf = activity.getLayoutInflater();
								View changeNameAlert;
								if(element instanceof Core) {
									changeNameAlert 		   = inf.inflate(R.layout.change_core_data, null);
									final int change_size      = (int) (size * 0.6);
									final ImageView step_icon  = changeNameAlert.findViewById(R.id.step_icon);
									step_icon.getLayoutParams().height = size;
									step_icon.getLayoutParams().width = change_size;
									step_icon.setImageResource(R.drawable.step_icon);
									final ImageView diameter_icon = changeNameAlert.findViewById(R.id.diameter_icon);
									diameter_icon.getLayoutParams().height = size;
									diameter_icon.getLayoutParams().width = change_size;
									diameter_icon.setImageResource(R.drawable.diameter);
								} else {
									changeNameAlert		   = inf.inflate(R.layout.change_examination_name_alert, null);
									/* modify the name label */
									AppCompatTextView name_label = changeNameAlert.findViewById(R.id.examination_change_name_label);
									name_label.setText(element instanceof Borehole ? R.string.zmien_dane_odwiertu : R.string.zmien_dane_sondowania);
								}

								// check if custom mileage value is enabled
								if(session.isMileageEnabled()) {
									// The mileage row adds 0.06 of the height, and the root layout
									// must be a LinearLayout whose weightSum grows by one to fit
									// it. A non-Core dialog at 2340 pixels grows to 561 pixels.
									heightOffset += 0.06;

									((LinearLayout) changeNameAlert).setWeightSum(((LinearLayout) changeNameAlert).getWeightSum() + 1.0f);
									changeNameAlert.findViewById(R.id.mileage_container_layout).setVisibility(View.VISIBLE);
									final ImageView mileage_icon = changeNameAlert.findViewById(R.id.mileage_icon);
									if(mileage_icon != null) {
										mileage_icon.getLayoutParams().height = size;
										mileage_icon.getLayoutParams().width = (int) (size * 0.6);
										mileage_icon.setImageResource(R.drawable.mileage_icon);
									}
									// The field is pre-filled with the stored mileage, so
									// confirming without edits leaves it unchanged and
									// confirmRename queues no update.
									EditText mileageEdit = changeNameAlert.findViewById(R.id.mileage_value);
									if(mileageEdit != null) {
										mileageEdit.setText(element.mileage);
									}
								}
								// size
								int alertWidth = (int) (AppController.instance.getResources().getDisplayMetrics().widthPixels * 0.9);
								int alertHeight = (int) (AppController.instance.getResources().getDisplayMetrics().heightPixels * heightOffset);

								// btns
								Button changeNameBtn = changeNameAlert.findViewById(R.id.change_borehole_name_btn);
								Button abortChangeNameBtn = changeNameAlert.findViewById(R.id.abort_change_name_btn);
								AppCompatEditText newNameEdit = changeNameAlert.findViewById(R.id.borehole_current_name_edit);

								// Core elements
								EditText stepEdit = null;
								Spinner coreDiameterSpinner = null;
								// These fields exist only in the Core layout. For other elements
								// they stay null, and confirmRename reads them only in the Core
								// branch.
								if(element instanceof Core) {
									stepEdit = changeNameAlert.findViewById(R.id.step);
									coreDiameterSpinner = changeNameAlert.findViewById(R.id.diameter_spinner);

									// fill the params if present
									ArrayAdapter<String> coreDiameterAdapter = new ArrayAdapter<>(AppController.instance, R.layout.spinner_element_layout_soil_centre, Constants.CORE_DIAMETERS);
									coreDiameterAdapter.setDropDownViewResource(R.layout.spinner_element_layout_soil_centre);
									coreDiameterSpinner.setAdapter(coreDiameterAdapter);

									Core core = (Core) element;
									stepEdit.setText(core.dlugoscKroku.toString());
									coreDiameterSpinner.setSelection(ProjectUtils.indexOf(Constants.CORE_DIAMETERS, core.srednica));
								}

								// previous name
								String previousName = elementName.getText().toString();

								// set the last name value!!!
								newNameEdit.setText(elementName.getText());

								// update alert's dimens
								changeNameAlert.setMinimumHeight(alertHeight);
								changeNameAlert.setMinimumWidth(alertWidth);

								/*
								 *  Configure the alert
								 *  Show the Dialog
								 *  Set onClick selection
								 *
								 * */
								builder.setView(changeNameAlert);
								AlertDialog changeNameAlertDialog = builder.create();
								changeNameAlertDialog.show();
								// The locals stepEdit and coreDiameterSpinner are reassigned
								// above, so they are not effectively final. The references carry
								// them into the lambda.
								AtomicReference<EditText> stepEditRef = new AtomicReference<>(stepEdit);
								AtomicReference<Spinner> coreDiameterSpinnerRef = new AtomicReference<>(coreDiameterSpinner);
								changeNameBtn.setOnClickListener(v -> confirmRename(newNameEdit, changeNameAlert, previousName, stepEditRef, coreDiameterSpinnerRef, changeNameAlertDialog, v));
								abortChangeNameBtn.setOnClickListener(v -> dismissRenameDialog(changeNameAlertDialog, v));
								return super.onDoubleTap(e);
							}
						});

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every event, so the row relies on the detector alone
					// and gets no normal click handling.
					gestureDetector.onTouchEvent(event);
					return true;
				}
			});
			// Binding runs after the listener is set; the gesture callbacks read elementName only
			// when a gesture fires.
			ButterKnife.bind(this, itemView);
		}

		/**
		 * A null element leaves the row showing whatever it showed before.
		 */
		void bindElement(Element element) {
			if(element != null) {
				elementName.setText(element.name);
				this.element = element;

				// check view style
				AppCompatImageView icon = itemView.findViewById(R.id.project_element_icon);
				// The icon family follows the project type, not the element's class, and a lock
				// variant is used when the element belongs to another user.
				if(ProjectUtils.isBoreholeProject(projectType) || ProjectUtils.isCoreProject(projectType)) { // current project type either Borehole/Core
					if(this.element.global_user_id != null && this.element.global_user_id != session.getUserId())
						icon.setImageResource(R.drawable.boreholes_list_element_icon_locked);
					else
						icon.setImageResource(R.drawable.boreholes_list_element_icon);
				} else {
					if(this.element.global_user_id != null && this.element.global_user_id != session.getUserId())
						icon.setImageResource(R.drawable.sondowanie_icon_locked);
					else
						icon.setImageResource(R.drawable.sondowanie_icon);
				}
			}
		}

		/**
		 * The activity is chosen by project type. The current activity is finished afterwards, so
		 * the back button does not return to this list.
		 */
		void openBoreholeOrCore(@NonNull Element element, Double boreholeDepth) {
			// open borehole activity
			Intent boreholeIntent;
			if(ProjectUtils.isCoreProject(projectType))
				boreholeIntent = new Intent(activity, CoreActivity.class);
			else
				boreholeIntent = new Intent(activity, BoreholeActivity.class);

			// put parameters
			boreholeIntent.putExtra(Constants.EXTRA_PROJECT_NAME, element.projectName);
			boreholeIntent.putExtra(Constants.EXTRA_PROJECT_ID, element.project_id);
			boreholeIntent.putExtra(Constants.EXTRA_BOREHOLE_NAME, element.name);
			boreholeIntent.putExtra(Constants.EXTRA_BOREHOLE_DEPTH, boreholeDepth);
			boreholeIntent.putExtra(Constants.EXTRA_BOREHOLE_EXISTING, true);
			boreholeIntent.putExtra(Constants.EXTRA_PROJECT_TYPE, projectType);

			// start new activity
			activity.startActivity(boreholeIntent);

			// finish the current one
			activity.finish();
		}

		/**
		 * Use helpful method to load the cpt details for given object
		 *
		 * @param element - cpt object
		 * @return - CPT or null
		 */
		private CPT loadCpt(@NonNull Element element) {
			// Runs on the executor thread through openProbe's FutureTask and returns whatever the
			// DAO finds for this project id and name.
			return outerAdapter().dbInstance.cptDao().getCPT(element.project_id, element.name);
		}

		/**
		 *  Examination activity spawn method
		 *
		 * @param element 	project element to show
		 */
		void openProbe(@NonNull Element element) {

			/* Preliminary check */
			if(ProjectUtils.isCptProject(projectType)) {

				// use executor
				FutureTask<CPT> getCptTask = new FutureTask<>(() -> loadCpt(element));
				executor.execute(getCptTask);

				try {
					// The calling thread waits here until the worker thread has loaded the CPT.
					CPT cpt = getCptTask.get();
					if(cpt != null) {
						// do not open the probe when any level has an invalid soil
						for(CPTLevel level : cpt.levels) {
							// One level with an invalid soil stops the opening silently, with no
							// toast.
							if(!ProjectUtils.isSoilValid(level.grunt)) {
								return;
							}
						}
					}
				} catch (InterruptedException | ExecutionException | NullPointerException e) {
					ProjectUtils.showToast("Odczyt sondowania nie powiódł sie! Raport: " + e.getMessage());
					e.printStackTrace();
					return;
				}
			}

		 	// open ProbeActivity
		 	Intent examination = new Intent(activity, ProbeActivity.class);
		 	examination.putExtra(Constants.EXTRA_PROJECT_NAME, element.projectName);
		 	examination.putExtra(Constants.EXTRA_PROJECT_ID, element.project_id);
		 	examination.putExtra(Constants.EXTRA_PROBE_NAME, element.name);
		 	examination.putExtra(Constants.EXTRA_PROBE_EXISTING, true);
			examination.putExtra(Constants.EXTRA_PROJECT_TYPE, projectType);
		 	activity.startActivity(examination);

			// finish current
			activity.finish();
		}

		/**
		 * Returns the enclosing adapter. Code inside the anonymous listeners uses it to reach
		 * adapter fields, because there this refers to the listener.
		 */
		final ProjectElementsAdapter<Element> outerAdapter() {
			return ProjectElementsAdapter.this;
		}
	}

}
