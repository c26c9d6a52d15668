/*
 * Keeps a list of room IDs and checks an active room ID against it, falling back to the first
 * stored ID when the given one is unknown. The other methods name steps of a speech-command flow,
 * such as playback, server scoring, room changes, sync and a loading view. Their bodies do
 * nothing, or return false, null or one of their arguments unchanged. Callers therefore get no
 * side effects from them, and getRoomName's null result is discarded wherever it is called.
 */
package com.ta.voicepod;

import java.util.ArrayList;

import org.json.JSONArray;

public class SpeechControl {
	/**
	 * Room IDs compared case-insensitively by checkActiveRoomValid; the list starts empty.
	 */
	private ArrayList<String> _roomIDs = new ArrayList<String>();

	/**
	 * Returns true only when the given ID equals a stored ID ignoring case, and null counts as an
	 * empty ID. With an empty list the loop never runs and the result is false.
	 */
	boolean checkActiveRoomValid(String activeRoomID) {
		boolean activeRoomIsValid;
		if (activeRoomID == null)
			activeRoomID = "";
		activeRoomIsValid = false;
		for (String oneRoomID : _roomIDs) {
			if (activeRoomID.equalsIgnoreCase(oneRoomID)) {
				activeRoomIsValid = true;
				break;
			}
		}
		// an unknown room falls back to the first known one
		if (activeRoomIsValid == true)
			getRoomName(activeRoomID);
		else if (_roomIDs.size() > 0) {
			// Reassigns only the local copy, so the caller's ID is unchanged and the method still
			// returns false.
			activeRoomID = _roomIDs.get(0);
			getRoomName(activeRoomID);
		}
		return activeRoomIsValid;
	}

	/**
	 * Returns null for every ID, so the room names requested above are discarded.
	 */
	private String getRoomName(String activeRoomID) {
		return null;
	}

	void displayAlertWithTitle(String titleString, String messageString) {

	}

	void disableTalkBtnWithSpinner() {

	}

	void enableTalkBtn() {

	}

	void enableControls() {

	}

	void disableControls() {

	}

	void talkBtnCancelCommandWithSpeech(boolean playSound) {

	}

	/**
	 * Returns the looping flag it was given, e.g. true for a looping request, not whether a sound
	 * played.
	 */
	boolean playSoundForFile(String filename, boolean looping) {
		return looping;

	}

	boolean playLoopingSilentSound() {

		return false;
	}

	void quiesceActivity() {

	}

	boolean immediateCommandCancelForSpokenPhrase(final String spokenPhrase) {

		return false;
	}

	JSONArray arrayWithUtterancesForHypotheses(JSONArray autoHypotheses) {

		return autoHypotheses;
	}

	void startServerCommandScoringForUtterances(JSONArray hypotheses) {

	}

	void processServerCommandScoringResults() {

	}

	void handleServerCommandScoringErrorCode(int errorCode, JSONArray hypotheses) {

	}

	void parseAndIssueMultiPartCommandFromSpokenPhrase(String spokenPhrase) {

	}

	void parseAndIssueHFTMultipleMatchCmdFromSpokenPhrase(
			String spokenPhrase) {

	}

	JSONArray googleSpokenPhrasesFromPhrase(String bestSpeechPhrase) {

		return null;
	}

	String removeSpecialCharactersInPhrase(String inStr) {
		return inStr;
	}

	String standardWordSubstitutionsInPhrase(String origString) {
		return origString;
	}

	String standardNumericOnlySubstitutionsInJSONArray(String string) {
		return string;
	}

	JSONArray returnAndRemoveActiveRoomsFromPhrase(String hypothesis) {
		return null;
	}

	void showMultipleMatchCmdTblForCmds(JSONArray multipleMatchdictionary,
			String userSpeakTitle, String actionString) {

	}

	void promptHFTMultipleMatchForCmds(JSONArray multipleMatchdictionary,
			String userSpeakTitle, String keyToUse) {

	}

	void issueCommand(String CmdID, String soundFile, String userSpeakTitle,
			String cmdField) {

	}

	void processMultiPartCommand(String multiPartCommandID,
			String userSpeakTitle, String hypothesis, String multiPartUser) {

	}

	String makePostScoringAdjustmentsAndShowUserCommandForAction(
			String userSpeec, String action) {
		return action;

	}

	String fixKnownTemperatureIssuesInText(String userSpeec) {

		return userSpeec;

	}

	String firstNumberInText(String userSpeec) {
		return userSpeec;
	}

	boolean foundTarget(String texttosearch, String needle) {

		return false;
	}

	void showPromptForMultiPartCommand(String multiPartCommandID,
			String multiPartUser, String hypothesis) {

	}

	void speakPhrasesInArray(JSONArray phrasesArray) {

	}

	boolean speakOnePhrase(String phrase) {
		return false;
	}

	void showAndSpeakPhrase(String phrase) {

	}

	void updateSpeechTblWithPendingUserOutputPhrase() {

	}

	/**
	 * Returns roomName alone; currentRoom does not affect the result.
	 */
	String appendRoom(String currentRoom, String roomName) {

		return roomName;

	}

	String appendChangedRoomTextToPhrase(String roomText, JSONArray roomChanges) {
		return roomText;

	}

	void changeActiveRoomToRoom(String roomName) {

	}

	boolean speakResponseForCommand(String cmdID, String activeRoomID) {

		return false;

	}

	void promptToSync() {

	}

	void startSync() {

	}

	void startRoomDataUpload() {

	}

	void startRoomDataDownload() {

	}

	void showLoadingViewWithTitle(String someMessage) {

	}

	void removeLoadingView() {

	}

}
