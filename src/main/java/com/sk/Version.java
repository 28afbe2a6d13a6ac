/*
 * Reports the build identity of the client from the command line. main looks only at its first
 * argument. "-v" prints a long, fixed report of build metadata followed by per-component revision
 * blocks. Anything else, including no argument at all, prints just the short version string
 * returned by getVersion. Every value is a string literal in the source and nothing is read from
 * files, manifests or system properties, so the output changes only when these literals are
 * edited. No state is kept between calls, and getVersion is public and static, so it can be called
 * without running main.
 */
package com.sk;

/**
 * Has no fields, and both members are static, so no instance is ever needed to use it.
 */
public class Version {

	/**
	 * Chooses between the verbose report and the one-line version purely by the first command-line
	 * argument. With no arguments it prints one line. "-v" prints the header, the build block and
	 * every component block, and "-v extra" does the same because later arguments are never read.
	 * "-V" or "--version" fall through to the short form, since the match is exact and
	 * case-sensitive.
	 */
	public static void main(String[] args) {
		// The length test must come first, because with an empty array reading args[0] would throw
		// ArrayIndexOutOfBoundsException, and && skips the second test when the first is false.
		// Calling equals on the literal rather than on args[0] means a null element yields false
		// instead of a NullPointerException. Such an element is possible only when main is invoked
		// from code, and that call then takes the short branch.
		if(args.length>0 && "-v".equals(args[0])){
			// The header and dash rule appear only in verbose mode, so the short form's single
			// line holds nothing but the version.
			System.out.println("SK Java Client - Version Info:");
			// println adds its own line break after the embedded \n, so the dash rule is followed
			// by one empty line before the build details.
			System.out.println("------------------------------\n");
			// The lines from here to the symbol list form the build block. Each field is a
			// hard-coded literal, not computed at run time, so rebuilding alone leaves them
			// unchanged.
			System.out.println("Build Date: 2009-03-25 12:14:03");
			System.out.println("Built By: builder");
			// This version text duplicates the literal returned by getVersion, and nothing links
			// the two. When the version changes, both must be edited or the verbose and short
			// outputs will disagree.
			System.out.println("Version: 4.1.23");
			// The extra spaces after the colons on this and the next line put the Device, Deriv
			// and Symbols values in the same column, nine characters in, so that padding must be
			// adjusted if a label is renamed.
			System.out.println("Device:  soe_kumiko");
			System.out.println("Deriv:   sig");
			// The symbol list is printed verbatim as one comma-separated line. The empty entries
			// between adjacent commas and the repeated name at both ends are part of the literal
			// and are not filtered or parsed here.
			System.out.println("Symbols: soe_kumiko,soe,filesystem,api_jsr179,api_jsr172,api_nokiaui,pim,api_svg,api_mmapi,api_wma,api_wma11,api_chapi,api_wma20,api_satsa,api_jsr184,api_jsr180,api_cldc11,api_midp20,support_video,api_midp21,api_jsr211,,no_sync_paint,se_idle,se_ams,,,,soe_kumiko");
			// From here, each statement prints one component block. A leading \n yields a blank
			// separator line, then the name appears on its own line, followed by tab-indented
			// version, date and tag fields. Because the tab and newline escapes are embedded in
			// each literal, the layout has to be kept by hand whenever a block is added or edited.
			System.out.println("\nISKML\n\tversion= 1.20.2.24.4.2\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			// Every block carries the same tag value while the version and date fields differ per
			// component. The tag is repeated inside each literal rather than held in one constant,
			// so changing it means editing every line.
			System.out.println("\nCHRequestListener\n\tversion= 1.1.2.4\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nCallbackListener\n\tversion= 1.1.2.2\n\tdate= Sun Jan 11 14:07:08 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nContentServer\n\tversion= 1.241.2.36.4.8\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nGenericRuntimeException\n\tversion= 1.1.2.1\n\tdate= Fri Jul 25 10:03:03 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIdlescreenClient\n\tversion= 1.1.4.7.4.6\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nInterpreterOperation\n\tversion= 1.19.2.1\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nMain\n\tversion= 1.129.2.12.6.2\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nNavigateListener\n\tversion= 1.1.2.2\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nNavigateNotifier\n\tversion= 1.1.2.2\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nOnOffSettingsMidlet\n\tversion= 1.1.2.1\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPleaseWaitCanvas\n\tversion= 1.1.4.3\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPublicMIDlet\n\tversion= 1.1.4.2.6.2\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nRuntimeError\n\tversion= 1.2.16.1\n\tdate= Tue Nov  4 14:47:22 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nConnectorBase\n\tversion= 1.3.2.4\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nConnectorController\n\tversion= 1.5.2.4\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nConnectorMessage\n\tversion= 1.3\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nFileConnector\n\tversion= 1.4.2.3\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nHttpConnector\n\tversion= 1.4.2.5\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nLegacySMSConnector\n\tversion= 1.3\n\tdate= Tue Jul  1 14:33:26 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nMMSConnector\n\tversion= 1.4.2.3\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPoolObject\n\tversion= 1.3\n\tdate= Thu Mar  6 14:20:28 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSMSConnector\n\tversion= 1.3.2.4\n\tdate= Wed Mar 25 10:03:55 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nHttpRequest\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:30 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nHttpResponse\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:30 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nServerHttpConnection\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:30 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSocketHttpServer\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:30 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nAstConstants\n\tversion= 1.3.2.4\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nAstNode\n\tversion= 1.3.2.5\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nChannelObject\n\tversion= 1.1.2.5\n\tdate= Mon Dec  8 13:00:20 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nGenericCollectionImpl\n\tversion= 1.3.2.3\n\tdate= Tue Mar 24 10:23:26 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nICollection\n\tversion= 1.3\n\tdate= Tue Mar 24 10:23:26 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIJSObject\n\tversion= 1.3\n\tdate= Mon Mar 23 17:25:11 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nJSInterpreter\n\tversion= 1.5.2.32.4.6\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nJSObjectImpl\n\tversion= 1.3.2.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nJSParser\n\tversion= 1.3.2.9.6.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nJSTokeniser\n\tversion= 1.3.2.6.6.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPVal\n\tversion= 1.2\n\tdate= Thu Mar  6 14:20:33 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPreProcessingReader\n\tversion= 1.1.4.3\n\tdate= Fri Feb  6 16:00:31 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPreProcessor\n\tversion= 1.2.2.2\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nReaderWithBuffer\n\tversion= 1.1.4.1\n\tdate= Fri Feb  6 16:00:31 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nStringObject\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:29 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nVarStore\n\tversion= 1.4.2.16\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nVariableListener\n\tversion= 1.1.2.2\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nVariableNotifier\n\tversion= 1.1.2.3\n\tdate= Mon Mar 23 18:19:46 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nAppLoader\n\tversion= 1.7.2.18\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nBufStatService\n\tversion= 1.10.2.3\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nChannelManagementService\n\tversion= 1.41.2.10\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nChannelManagementServiceV3\n\tversion= 1.1.2.6\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nContactsManagerService\n\tversion= 1.1.2.10\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nDeviceService\n\tversion= 1.11.2.11\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIService\n\tversion= 1.9\n\tdate= Tue Oct  9 12:50:33 2007\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIdleScreenService\n\tversion= 1.1.2.9.6.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nLogService\n\tversion= 1.14.2.5\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nMediaPlayerService\n\tversion= 1.87.2.10\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPIMService\n\tversion= 1.4.2.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nQATestService\n\tversion= 1.3.2.4\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSMSService\n\tversion= 1.26.2.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSyncService\n\tversion= 1.5.2.9\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nDialogHandler\n\tversion= 1.6.2.7\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIUIListener\n\tversion= 1.4\n\tdate= Thu Nov  1 19:55:11 2007\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPageCreator\n\tversion= 1.3.2.11.4.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nProgressDialog\n\tversion= 1.1.2.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSKCommand\n\tversion= 1.15.2.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			// Version fields are free-form strings of dot-separated numbers of varying depth. They
			// are printed as text and never compared or sorted, so their order in the report is
			// simply the order of these statements.
			System.out.println("\nBaseComponent\n\tversion= 3.9.2.15.4.4\n\tdate= Wed Mar 25 11:57:14 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nBitmapFont\n\tversion= 3.9.2.12\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nButton\n\tversion= 3.12.2.10.4.2\n\tdate= Wed Mar 25 11:59:51 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nClientCanvas\n\tversion= 3.16.2.30.2.4\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nContainer\n\tversion= 3.20.2.24.4.2\n\tdate= Wed Mar 25 11:59:51 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nEllipse\n\tversion= 3.2\n\tdate= Tue Jul  1 14:33:27 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIComponent\n\tversion= 3.7\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIItemGroup\n\tversion= 3.2\n\tdate= Tue Jul  1 14:33:27 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nImageComp\n\tversion= 3.2.2.9.4.2\n\tdate= Wed Mar 25 11:59:51 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nInputField\n\tversion= 3.12.2.21\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nLabel\n\tversion= 3.2.2.9\n\tdate= Fri Feb  6 16:00:32 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nLine\n\tversion= 3.2.2.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nList\n\tversion= 3.8.2.2\n\tdate= Fri Feb  6 16:00:32 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nMenu\n\tversion= 1.1.2.3.6.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nMenuItem\n\tversion= 1.1.2.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPage\n\tversion= 3.3.2.20\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPrimitive\n\tversion= 3.4.2.1\n\tdate= Fri Feb  6 16:00:32 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nRectangle\n\tversion= 3.2\n\tdate= Tue Jul  1 14:33:27 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSVGImageComp\n\tversion= 3.1\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nSoftKey\n\tversion= 1.1.4.3\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nTicker\n\tversion= 3.8.2.2\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nVideoPlayer\n\tversion= 3.6.2.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nBMPSaver\n\tversion= 1.2\n\tdate= Thu Mar  6 14:20:25 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nCommandFileLine\n\tversion= 1.1.2.1\n\tdate= Wed Oct  1 09:30:39 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nFormatDateUtil\n\tversion= 1.3.2.1\n\tdate= Mon Feb 23 10:43:07 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nHttpClient\n\tversion= 1.2.2.8\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIResourceConsumer\n\tversion= 1.2\n\tdate= Tue Jul  1 14:33:25 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIResourceReader\n\tversion= 1.1.4.1\n\tdate= Fri Feb  6 16:00:32 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nImageUtil\n\tversion= 1.9.16.2\n\tdate= Fri Feb  6 16:00:32 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nLanguageMap\n\tversion= 1.10.16.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPriorityQueue\n\tversion= 1.1.2.1\n\tdate= Mon Oct 13 06:10:28 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nResourceCache\n\tversion= 1.3.32.4\n\tdate= Mon Mar 23 18:19:47 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nResourceDescriptor\n\tversion= 1.19\n\tdate= Tue Jul  1 14:33:25 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nResourceManager\n\tversion= 1.25.2.41\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nStringCodec\n\tversion= 1.2.2.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nUpdateManager\n\tversion= 1.118.2.26.4.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIXMLParser\n\tversion= 1.2.2.2\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nIXParserHandler\n\tversion= 1.2\n\tdate= Thu Mar  6 14:20:37 2008\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nJWSParser\n\tversion= 1.5.2.6.4.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nPushParser\n\tversion= 1.4.2.4.4.1\n\tdate= Wed Mar 25 10:03:56 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			System.out.println("\nXMLParserFactory\n\tversion= 1.4.2.1\n\tdate= Wed Mar 25 10:03:57 2009\n\ttag= rel-4-1-0-23-partner-20090325");
			// This is the last block. After it the method returns with no further output, so the
			// report ends with this block's tag line and no trailing blank line.
			System.out.println("\nXParser\n\tversion= 1.4\n\tdate= Wed Mar 25 10:03:57 2009\n\ttag= rel-4-1-0-23-partner-20090325");
		} else {
			// Any other first argument, or none, ends up here and writes only the version string
			// on a single line. For example, running with no arguments outputs exactly the value
			// returned by getVersion followed by a line break.
			System.out.println(getVersion());
		}
	}
	
	/**
	 * Returns the short version as a constant literal. It has no side effects and depends on no
	 * arguments or state, so repeated calls always return equal strings. It is the only piece of
	 * this metadata exposed as a value rather than just printed, so callers needing the build or
	 * component details must capture main's output instead.
	 */
	public static String getVersion() {
		return "4.1.23";
	}

}
