/*
 * Loads a page of promotions, then fills in their details through a chain of dependent tasks
 * before reporting the finished page. Each step starts from the previous step's success callback.
 * The order is: programme details (dropping promotions whose programmes are unavailable) and then
 * station names, image URLs for web links, collection images and synopses, and finally the
 * model-loaded listener. A step with nothing to fetch passes straight to the next one. Sub-tasks
 * read this object's error listener, validity checker and queue when they are created, not when
 * they run.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrl;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrlList;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.utils.PromotionUtils;

public class GetPromotionWithDetailTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Promotion>> {

    /**
     * Builds every sub-task used in the chain, and also offers a direct station list lookup that
     * is tried before a station task is queued.
     */
    public interface PromotionListTaskAndFeedProvider {
        // tasks
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Promotion>> createPromotionTask(int page);

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createProgrammeTask(ProgrammeId[] pids);

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> createStationsTask();

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<ImageUrlList> createImageUrlListTask(ProgrammeId[] pids);

        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Collection>> createCollectionListTask(CollectionId[] pids, TaskQueue handler);

        // feeds
        StationsList getStationsList() throws BaseDataException;
    }

    /**
     * The first task in the chain, created in the constructor; its listeners start every later
     * step.
     */
    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Promotion>> getPromotionListTask;
    private ModelLoadedListener<Page<Promotion>> onModelLoadedListener;
    private ErrorListener onErrorListener;
    private ValidityCheck validityChecker;
    private PromotionListTaskAndFeedProvider nitroProgrammeTaskProgrammeTaskAndFeedProvider;
    /**
     * The queue passed to enqueue or enqueueAtFront. It is null until one of them is called, and
     * every later sub-task reuses it.
     */
    private TaskQueue handler;
    private int page;

    public GetPromotionWithDetailTask(int page, PromotionListTaskAndFeedProvider nitroProgrammeTaskProgrammeTaskAndFeedProvider) {
        this.page = page;
        this.nitroProgrammeTaskProgrammeTaskAndFeedProvider = nitroProgrammeTaskProgrammeTaskAndFeedProvider;
        setupPromotionTask();
    }

    /**
     * Collects pids into a List, so a pid that appears twice is passed twice, unlike the Set-based
     * collectors below.
     */
    private ProgrammeId[] getWebLinkImagePids(Page<Promotion> promotionList) {
        List<ProgrammeId> pidList = new ArrayList<ProgrammeId>();
        for (Promotion promotion : promotionList.getModelList()) {
            if (promotion.isWebLink()) {
                pidList.add(new ProgrammeId(promotion.getPromotionOfPid()));
            }
        }
        return pidList.toArray(new ProgrammeId[pidList.size()]);
    }

    private ProgrammeId[] getProgrammeIdsForPromotions(Page<Promotion> promotionList) {
        // A HashSet drops repeated pids, so two promotions of the same programme cause only one
        // lookup; the order of the resulting array is not defined.
        Set<ProgrammeId> pidSet = new HashSet<ProgrammeId>();
        for (Promotion promotion : promotionList.getModelList()) {
            if (promotion.isProgramme()) {
                pidSet.add(new ProgrammeId(promotion.getPromotionOfPid()));
            }
        }
        return pidSet.toArray(new ProgrammeId[pidSet.size()]);
    }

    private CollectionId[] getCollectionIdsForPromotions(Page<Promotion> promotionList) {
        Set<CollectionId> pidSet = new HashSet<CollectionId>();
        for (Promotion promotion : promotionList.getModelList()) {
            if (promotion.isCollection()) {
                pidSet.add(new CollectionId(promotion.getPromotionOfPid()));
            }
        }
        return pidSet.toArray(new CollectionId[pidSet.size()]);
    }

    /**
     * Wires the first task so that a success continues the chain and an error goes to whatever
     * listener is set at that moment.
     */
    private void setupPromotionTask() {
        getPromotionListTask = nitroProgrammeTaskProgrammeTaskAndFeedProvider.createPromotionTask(page);
        getPromotionListTask.setOnModelLoadedListener(new ModelLoadedListener<Page<Promotion>>() {
            @Override
            public void onModelLoaded(Page<Promotion> promotionList) {
                loadProgrammeDetails(promotionList);
            }
        });
        getPromotionListTask.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(BaseDataException error) {

                // Read when the error happens, so a listener set after enqueueing still receives
                // errors from this first step.
                if (onErrorListener != null) {
                    onErrorListener.onError(error);
                }
            }
        });
    }

    private void loadProgrammeDetails(final Page<Promotion> promotionList) {
        ProgrammeId[] pids = getProgrammeIdsForPromotions(promotionList);

        // With no programme promotions the station step is skipped as well, because station names
        // are only applied to programme promotions.
        if (pids.length > 0) {
            uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> getProgrammeList = nitroProgrammeTaskProgrammeTaskAndFeedProvider.createProgrammeTask(pids);
            getProgrammeList.setOnModelLoadedListener(new ModelLoadedListener<Page<Programme>>() {
                @Override
                public void onModelLoaded(Page<Programme> programmePageList) {
                    // The chain continues with the filtered page, so later steps never touch
                    // promotions that were dropped here.
                    Page<Promotion> cleanedPromotionList = PromotionUtils.removeProgrammePromotionsWithUnavailableProgrammes(promotionList,
                            programmePageList);
                    loadStationDetails(cleanedPromotionList);
                }
            });
            getProgrammeList.setOnErrorListener(onErrorListener);
            getProgrammeList.setValidityChecker(validityChecker);
            // Each follow-up step is placed at the front of the same queue that the first task was
            // given.
            getProgrammeList.enqueueAtFront(handler);
        }else{
            loadImageUrlDetailsForWebLinkPromotions(promotionList);
        }
    }

    /**
     * The last enrichment step. Every successful path through the chain ends here, and only this
     * step calls notifyModelLoadedListener.
     */
    private void loadCollectionDetailsForCollectionPromotions(final Page<Promotion> promotionList) {
        CollectionId[] pids = getCollectionIdsForPromotions(promotionList);

        if (pids.length > 0) {
            // Unlike the other sub-task factories, the collection task factory also receives the
            // queue.
            uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Collection>> getCollectionListTask = nitroProgrammeTaskProgrammeTaskAndFeedProvider.createCollectionListTask(pids, handler);
            getCollectionListTask.setOnModelLoadedListener(new ModelLoadedListener<List<Collection>>() {
                @Override
                public void onModelLoaded(List<Collection> collectionList) {
                    populatePromotionListWithCollectionDetails(promotionList, collectionList);
                    notifyModelLoadedListener(promotionList);
                }
            });
            getCollectionListTask.setOnErrorListener(onErrorListener);
            getCollectionListTask.setValidityChecker(validityChecker);
            getCollectionListTask.enqueueAtFront(handler);
        }else{
            notifyModelLoadedListener(promotionList);
        }
    }

    //Doubly iterative method
    private void populatePromotionListWithCollectionDetails(Page<Promotion> promotionList, List<Collection> collectionList) {
        // Compares every promotion with every collection. A matching collection overwrites the
        // image template and the short synopsis; when several collections match, the last one
        // wins.
        String collectionId;
        for (Promotion promotion : promotionList.getModelList()) {
            for (Collection collection : collectionList) {
                collectionId = collection.collectionId.stringValue();
                if (collectionId.equals(promotion.getPromotionOfPid())) {
                    promotion.setImageTemplateUrl(collection.imageTemplateUrl);
                    promotion.setShortSynopsis(collection.shortSynopsis);
                }
            }
        }
    }

    /**
     * Tries the direct station list first. ReasonDataException is caught before BaseDataException
     * because it is a subtype of it; this case falls back to loading stations through a queued
     * task. Any other BaseDataException goes to the error listener, and no further step runs.
     */
    private void loadStationDetails(final Page<Promotion> promotionList) {
        try {
            StationsList stationsList = nitroProgrammeTaskProgrammeTaskAndFeedProvider.getStationsList();
            onStationsListLoaded(promotionList, stationsList);
        } catch (ReasonDataException e1) {
            loadStationsListForPromotions(promotionList);
        } catch (BaseDataException e2) {
            onErrorListener.onError(e2);
        }
    }

    private void loadStationsListForPromotions(final Page<Promotion> promotionList) {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> getStationsListTask = nitroProgrammeTaskProgrammeTaskAndFeedProvider.createStationsTask();

        getStationsListTask.setOnModelLoadedListener(new ModelLoadedListener<StationsList>() {
            @Override
            public void onModelLoaded(StationsList stationsList) {
                onStationsListLoaded(promotionList, stationsList);
            }
        });
        getStationsListTask.setOnErrorListener(onErrorListener);
        getStationsListTask.setValidityChecker(validityChecker);
        getStationsListTask.enqueueAtFront(handler);
    }

    /**
     * Shared by the direct path and the task-based station path, so both continue with image URLs.
     */
    private void onStationsListLoaded(Page<Promotion> promotionList, StationsList stationsList) {
        populatePromotionsWithStationNames(promotionList, stationsList);
        loadImageUrlDetailsForWebLinkPromotions(promotionList);
    }

    private void populatePromotionsWithStationNames(Page<Promotion> promotionList, StationsList stationsList) {
        // Only programme promotions get a station title, set on their programme objects.
        for (Promotion promotion : promotionList.getModelList()) {
            if (promotion.isProgramme()) {
                populateProgrammeWithStationName(promotion.getProgramme(), stationsList);
            }
        }
    }

    private void populateProgrammeWithStationName(Programme programme, StationsList stationsList) {
        ProgrammeStationTitles.safeSetStationTitleOnProgramme(programme, stationsList);
    }

    private void loadImageUrlDetailsForWebLinkPromotions(final Page<Promotion> promotionList) {
        ProgrammeId[] pids = getWebLinkImagePids(promotionList);

        if (pids.length > 0) {
            uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<ImageUrlList> imageUrlListTask = nitroProgrammeTaskProgrammeTaskAndFeedProvider.createImageUrlListTask(pids);
            imageUrlListTask.setOnModelLoadedListener(new ModelLoadedListener<ImageUrlList>() {
                @Override
                public void onModelLoaded(ImageUrlList imageUrlList) {
                    populatePromotionListWithImageUrls(promotionList, imageUrlList);
                    // Image URLs are applied before collection details, so a collection's template
                    // overwrites a web link's template when their pids match.
                    loadCollectionDetailsForCollectionPromotions(promotionList);
                }
            });
            imageUrlListTask.setOnErrorListener(onErrorListener);
            imageUrlListTask.setValidityChecker(validityChecker);
            imageUrlListTask.enqueueAtFront(handler);
        }else{
            loadCollectionDetailsForCollectionPromotions(promotionList);
        }
    }

    private void populatePromotionListWithImageUrls(Page<Promotion> promotionList, ImageUrlList imageUrlList) {
        for (Promotion promotion : promotionList.getModelList()) {
            for (ImageUrl imageUrl : imageUrlList) {
                // Matches by pid string, so every promotion with that pid gets the URL, not just
                // web links.
                if (imageUrl.getPid().equals(promotion.getPromotionOfPid())) {
                    promotion.setImageTemplateUrl(imageUrl.getTemplateUrl());
                }
            }
        }
    }

    /**
     * A missing listener means the finished page is simply not reported.
     */
    private void notifyModelLoadedListener(Page<Promotion> promotionList) {
        if (onModelLoadedListener != null) {
            onModelLoadedListener.onModelLoaded(promotionList);
        }
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener<Page<Promotion>> modelLoadedListener) {
        onModelLoadedListener = modelLoadedListener;
    }

    @Override
    public void setOnErrorListener(ErrorListener errorListener) {
        this.onErrorListener = errorListener;
    }

    @Override
    public void setValidityChecker(ValidityCheck validityChecker) {
        this.validityChecker = validityChecker;
    }

    /**
     * Stores the queue before starting, because the follow-up steps queue themselves on handler.
     * The validity checker is passed to the first task only here, so setValidityChecker must be
     * called before enqueueing.
     */
    @Override
    public void enqueueAtFront(TaskQueue taskQueue) {
        handler = taskQueue;
        getPromotionListTask.setValidityChecker(validityChecker);
        getPromotionListTask.enqueueAtFront(taskQueue);
    }

    @Override
    public void enqueue(TaskQueue taskQueue) {
        handler = taskQueue;
        getPromotionListTask.setValidityChecker(validityChecker);
        getPromotionListTask.enqueue(taskQueue);
    }
}
