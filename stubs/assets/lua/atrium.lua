-- Stand-in for the app's missing "atrium" script (the hub's model), not the original: it answers every
-- function that AtriumActivity, its adapters, CongratsActivity and GameplayActivity call, from the state it
-- keeps in the atrium table and from the app's own catalogue (LogicPacks, PuzzleProgress). Store answers come
-- only from the billing callbacks; nothing here grants a volume on its own.
local M = {}
local LogicPacks = engine.class("com.ellaria.logic.LogicPacks")
local PuzzleProgress = engine.class("app.puzzle.PuzzleProgress")
local ctx = engine.context
local PUZZLES, STORE, MORE = 0, 1, 2

local function queue(a, effect)
  table.insert(a.queue, effect)
  engine.changed()
end

local function callback(name, ...)
  return {kind = "callback", ["function"] = name, arguments = {...}}
end

-- catalogue ------------------------------------------------------------------------------------------

local function packs()
  local list = {}
  local collection = LogicPacks:isLoaded() and LogicPacks:getCollection() or nil
  if collection then
    for i = 0, collection:size() - 1 do table.insert(list, collection:getPack(i)) end
  end
  return list
end

local function pack_by_id(id)
  for _, p in ipairs(packs()) do if p:id() == id then return p end end
end

local function puzzle_ids(p)
  local arr, ids = p:puzzleIds(), {}
  for i = 1, arr.length do ids[i] = arr[i] end
  return ids
end

-- "solved", "started" or "new", from the app's progress and the puzzle records kept in state.puzzles
local function status(a, id)
  local record = a.state.puzzles[id]
  local saved = PuzzleProgress:getStatus(ctx, id)
  if saved == 2 or (record and record.award ~= nil) then return "solved" end
  if saved == 1 or record then return "started" end
  return "new"
end

local function count_solved(a, p)
  local n = 0
  for _, id in ipairs(puzzle_ids(p)) do if status(a, id) == "solved" then n = n + 1 end end
  return n
end

-- tab 0 shows a section per volume (the locked ones unless hidden), each with its puzzles (the solved
-- ones unless hidden)
local function volume_sections(a)
  local list = {}
  for _, p in ipairs(packs()) do
    if not a["hide-locked"] or p:canPlay(ctx) then table.insert(list, p) end
  end
  return list
end

local function shown_puzzles(a, p)
  local list = {}
  for _, id in ipairs(puzzle_ids(p)) do
    if not a["hide-solved"] or status(a, id) ~= "solved" then table.insert(list, id) end
  end
  return list
end

local function for_sale()
  local list = {}
  for _, p in ipairs(packs()) do if p:forSale(ctx) then table.insert(list, p) end end
  return list
end

local function section_index(list, p)
  for i, q in ipairs(list) do if q:id() == p:id() then return i - 1 end end
end

local function puzzle_item(a, p, id, number)
  local s = status(a, id)
  local item = {title = "No. " .. number, description = p:title() .. ", puzzle " .. number}
  if not p:canPlay(ctx) then
    item.subtitle, item.artwork = a.prices[p:iapkey()] or "Locked", "cell_locked"
    item.effects = {callback("buy", p:iapkey())}
  elseif s == "solved" then
    item.subtitle, item.artwork = "Solved", "cell_solved"
    item.effects = {{kind = "show-congrats", ["puzzle-id"] = id}}
  else
    item.subtitle, item.artwork = s == "started" and "Started" or "New", s == "started" and "cell_started" or "cell_open"
    item.effects = {{kind = "show-gameplay", ["puzzle-id"] = id}}
  end
  return item
end

-- state ------------------------------------------------------------------------------------------------

function M.new()
  return {state = {puzzles = {}}, queue = {}, layers = {}, selecting = {}, selected = {}, width = 360,
          ["shown-tab"] = PUZZLES, ["tab-bar-hidden"] = false, prices = {}, awaiting = {}, seen = {},
          ["next-request"] = 1}
end

M["dequeue-pending-effect"] = function(a)
  return table.remove(a.queue, 1)
end

M["set-width"] = function(a, width) a.width = width end

M["on-show"] = function(a)
  queue(a, {kind = "show-tab", tab = a["shown-tab"]})
  -- volumes whose solved count changed since the last show are reloaded
  local list = volume_sections(a)
  local updates = {}
  for i, p in ipairs(list) do
    local n = count_solved(a, p)
    if a.seen[p:id()] ~= nil and a.seen[p:id()] ~= n then
      table.insert(updates, {kind = "reload-sections", index = i - 1, count = 1})
    end
    a.seen[p:id()] = n
  end
  if #updates > 0 then
    queue(a, {kind = "perform-updates", tab = PUZZLES, layer = 1, animated = true, updates = updates})
  end
end

-- tabs and title bars ----------------------------------------------------------------------------------

local TABS = {{title = "Puzzles", icon = "tab_puzzles"}, {title = "Store", icon = "tab_store"},
              {title = "More", icon = "tab_more"}}

M["count-tabs"] = function(a) return #TABS end

M.tab = function(a, tab)
  local t = TABS[tab + 1]
  return {title = t.title, icon = t.icon, effects = {callback("select-tab", tab)}}
end

M["tab-bar-hidden?"] = function(a) return a["tab-bar-hidden"] end

M["select-tab"] = function(a, tab)
  if a["shown-tab"] == tab then
    queue(a, {kind = "scroll-to-section", tab = tab, index = 0})
  else
    a["shown-tab"] = tab
    queue(a, {kind = "show-tab", tab = tab})
  end
end

local function bar_item(title, artwork, effects, description)
  return {title = title, ["show-title"] = false, description = description, artwork = artwork, enabled = true,
          effects = effects}
end

M["title-bar-items"] = function(a, tab, side, layer)
  local items = {}
  if (layer or 1) == 1 then
    if tab == PUZZLES then
      table.insert(items, bar_item(a["hide-solved"] and "Show solved" or "Hide solved", "bar_solved",
                                   {callback("toggle-hide-solved")}))
      table.insert(items, bar_item(a["hide-locked"] and "Show locked" or "Hide locked", "bar_locked",
                                   {callback("toggle-hide-locked")}))
    end
  elseif a.selecting[tab] then
    if side == "left" then
      local any = next(a.selected[tab]) ~= nil
      local reset = bar_item("Reset progress", "bar_none", {callback("reset-selected", tab)},
                             "Reset the progress of the selected puzzles")
      reset.enabled, reset["show-title"] = any, true
      table.insert(items, reset)
    else
      table.insert(items, bar_item("Select all", "bar_all", {callback("select-all", tab)}))
      table.insert(items, bar_item("Deselect all", "bar_none", {callback("deselect-all", tab)}))
    end
  elseif side == "right" then
    table.insert(items, bar_item("Select", "bar_select", {callback("begin-selecting", tab)}))
  end
  return items
end

M["toggle-hide-solved"] = function(a)
  -- removes or inserts each run of solved puzzles in every volume, then rebinds the headers' counts
  local hide = not a["hide-solved"]
  local updates = {}
  for s, p in ipairs(volume_sections(a)) do
    local ids = puzzle_ids(p)
    local shown = 0
    local i = 1
    while i <= #ids do
      if status(a, ids[i]) == "solved" then
        local j = i
        while j + 1 <= #ids and status(a, ids[j + 1]) == "solved" do j = j + 1 end
        local count = j - i + 1
        table.insert(updates, {kind = hide and "remove-items" or "insert-items", section = s - 1,
                               index = shown, count = count})
        if not hide then shown = shown + count end
        i = j + 1
      else
        shown, i = shown + 1, i + 1
      end
    end
    table.insert(updates, {kind = "rebind-section-header", index = s - 1})
  end
  a["hide-solved"] = hide
  queue(a, {kind = "perform-updates", tab = PUZZLES, layer = 1, animated = true, updates = updates})
  queue(a, {kind = "reload-title-bar", tab = PUZZLES})
end

M["toggle-hide-locked"] = function(a)
  local hide = not a["hide-locked"]
  local updates, shown = {}, 0
  for _, p in ipairs(packs()) do
    if p:canPlay(ctx) then
      shown = shown + 1
    else
      table.insert(updates, {kind = hide and "remove-sections" or "insert-sections", index = shown, count = 1})
      if not hide then shown = shown + 1 end
    end
  end
  a["hide-locked"] = hide
  queue(a, {kind = "perform-updates", tab = PUZZLES, layer = 1, animated = false, updates = updates})
  queue(a, {kind = "reload-title-bar", tab = PUZZLES})
end

M["toggle-tab-bar"] = function(a)
  a["tab-bar-hidden"] = not a["tab-bar-hidden"]
  queue(a, {kind = "set-tab-bar-hidden", hidden = a["tab-bar-hidden"]})
  queue(a, {kind = "recreate-sections", tab = MORE, layer = 1})
end

-- sections and items ------------------------------------------------------------------------------------

local function more_items(a)
  local package = ctx:getPackageName()
  return {
    {title = "How to play", effects = {{kind = "show-web-view", file = "help.html"}}},
    {title = "Rate", subtitle = "Write a review", effects = {{kind = "request-app-review"}}},
    {title = "Store page", effects = {{kind = "browse", url = "market://details?id=" .. package,
                                       ["fallback-url"] = "https://play.google.com/store/apps/details?id=" .. package}}},
    {title = a["tab-bar-hidden"] and "Show tab bar" or "Hide tab bar", effects = {callback("toggle-tab-bar")}},
    {title = "About", effects = {{kind = "show-info-dialog", title = "About",
                                  message = #packs() .. " volumes in this build.", ["dismiss-button-title"] = "OK"}}},
  }
end

local function store_items(a)
  return {
    {title = "Refresh prices", effects = {{kind = "fetch-prices"}}},
    {title = "Restore purchases", effects = {callback("restore-purchases")}},
    {title = "Reconnect", subtitle = a["store-error"] and "Store unavailable" or nil, effects = {{kind = "connect-store"}}},
    {title = "Subscriptions", subtitle = "Manage", effects = {{kind = "manage-subscriptions", product = ""}}},
  }
end

M["count-sections"] = function(a, tab, layer)
  if layer == 2 then return a.layers[tab] and 1 or 0 end
  if tab == PUZZLES then return #volume_sections(a) end
  if tab == STORE then return 2 end
  return 1
end

M.section = function(a, tab, layer, section)
  if layer == 2 then
    local p = pack_by_id(a.layers[tab].pack)
    return {header = {title = p:description()}, rows = math.max(1, math.floor(a.width / 104))}
  end
  if tab == PUZZLES then
    local p = volume_sections(a)[section + 1]
    local total, solved = #puzzle_ids(p), count_solved(a, p)
    local subtitle = solved .. " of " .. total .. " solved"
    if a["hide-solved"] and solved > 0 then subtitle = subtitle .. " (hidden)" end
    local trailer
    if not p:canPlay(ctx) then trailer = {text = a.prices[p:iapkey()] or "Locked", color = 0xE53935} end
    return {rows = 1, ["item-width"] = 96,
            header = {title = p:title(), subtitle = subtitle, trailer = trailer,
                      effects = {callback("open-volume", tab, p:id())},
                      description = p:title() .. ", " .. subtitle}}
  end
  if tab == STORE and section == 0 then
    local subtitle = a["store-error"] or (next(a.prices) and "Prices from the store" or "Prices not loaded")
    return {rows = 1, ["item-width"] = 160, paging = true, background = {color = 0x1565C0, opacity = 0.15},
            header = {title = "Volumes for sale", subtitle = subtitle}}
  end
  if tab == STORE then return {rows = 2, paging = false, header = {title = "Purchases"}} end
  return {rows = 1, paging = false, header = {title = "More"}}
end

M["count-items"] = function(a, tab, layer, section)
  if layer == 2 then return #puzzle_ids(pack_by_id(a.layers[tab].pack)) end
  if tab == PUZZLES then return #shown_puzzles(a, volume_sections(a)[section + 1]) end
  if tab == STORE and section == 0 then return #for_sale() end
  if tab == STORE then return #store_items(a) end
  return #more_items(a)
end

M.item = function(a, tab, layer, section, position)
  if layer == 2 then
    local p = pack_by_id(a.layers[tab].pack)
    local item = puzzle_item(a, p, puzzle_ids(p)[position + 1], position + 1)
    item.selected = a.selected[tab] and a.selected[tab][position] or false
    return item
  end
  if tab == PUZZLES then
    local p = volume_sections(a)[section + 1]
    local id = shown_puzzles(a, p)[position + 1]
    local ids = puzzle_ids(p)
    for n, other in ipairs(ids) do if other == id then return puzzle_item(a, p, id, n) end end
  end
  if tab == STORE and section == 0 then
    local p = for_sale()[position + 1]
    local key = p:iapkey()
    return {title = p:shortTitle(), subtitle = a.awaiting[key] and "Waiting for the store" or a.prices[key] or "Price unknown",
            artwork = "cell_locked", effects = {callback("buy", key)}}
  end
  if tab == STORE then return store_items(a)[position + 1] end
  return more_items(a)[position + 1]
end

-- layers and selection ---------------------------------------------------------------------------------

M["open-volume"] = function(a, tab, packId)
  if a.layers[tab] then return end
  a.layers[tab] = {pack = packId}
  a.selected[tab] = {}
  queue(a, {kind = "push-layer", tab = tab, title = pack_by_id(packId):title()})
end

M["pop-layer"] = function(a, tab)
  a.layers[tab], a.selecting[tab], a.selected[tab] = nil, nil, nil
  queue(a, {kind = "pop-layer", tab = tab})
end

local function layer_title(a, tab)
  local n = 0
  for _ in pairs(a.selected[tab]) do n = n + 1 end
  if a.selecting[tab] then return n .. " selected" end
  return pack_by_id(a.layers[tab].pack):title()
end

M["begin-selecting"] = function(a, tab)
  a.selecting[tab], a.selected[tab] = true, {}
  queue(a, {kind = "begin-selecting", tab = tab})
  queue(a, {kind = "reload-title-bar", tab = tab, layer = 2, title = layer_title(a, tab)})
end

M["end-selecting"] = function(a, tab)
  a.selecting[tab], a.selected[tab] = nil, {}
  queue(a, {kind = "end-selecting", tab = tab})
  queue(a, {kind = "reload-title-bar", tab = tab, layer = 2, title = layer_title(a, tab)})
  queue(a, {kind = "recreate-sections", tab = tab, layer = 2})
end

M["toggle-selected"] = function(a, tab, position)
  local selected = a.selected[tab]
  if selected[position] then selected[position] = nil else selected[position] = true end
  queue(a, {kind = "perform-updates", tab = tab, layer = 2, animated = true, updates = {}})
  queue(a, {kind = "reload-title-bar", tab = tab, layer = 2, title = layer_title(a, tab)})
end

M["select-all"] = function(a, tab)
  for i = 0, #puzzle_ids(pack_by_id(a.layers[tab].pack)) - 1 do a.selected[tab][i] = true end
  queue(a, {kind = "select-all", tab = tab})
  queue(a, {kind = "reload-title-bar", tab = tab, layer = 2, title = layer_title(a, tab)})
end

M["deselect-all"] = function(a, tab)
  a.selected[tab] = {}
  queue(a, {kind = "deselect-all", tab = tab})
  queue(a, {kind = "reload-title-bar", tab = tab, layer = 2, title = layer_title(a, tab)})
end

M["reset-selected"] = function(a, tab)
  -- clears the progress of the selected puzzles, then reloads them in the volume's section of tab 0
  local p = pack_by_id(a.layers[tab].pack)
  local ids = puzzle_ids(p)
  for position in pairs(a.selected[tab]) do
    local id = ids[position + 1]
    PuzzleProgress:clearStatus(ctx, id)
    a.state.puzzles[id] = nil
  end
  M["end-selecting"](a, tab)
  local s = section_index(volume_sections(a), p)
  if s then
    a.seen[p:id()] = count_solved(a, p)
    queue(a, {kind = "perform-updates", tab = PUZZLES, layer = 1, animated = true,
              updates = {{kind = "reload-items", section = s, index = 0, count = #shown_puzzles(a, p)},
                         {kind = "rebind-section-header", index = s}}})
  end
end

-- puzzles -------------------------------------------------------------------------------------------------

M["next-puzzle-id"] = function(a, puzzleId)
  for _, p in ipairs(packs()) do
    local ids = puzzle_ids(p)
    for i, id in ipairs(ids) do
      if id == puzzleId then return p:canPlay(ctx) and ids[i + 1] or nil end
    end
  end
end

M.congrats = function(a, puzzleId, fromAtrium)
  local seconds = PuzzleProgress:getTime(ctx, puzzleId)
  local record = a.state.puzzles[puzzleId]
  if record and record["time-taken"] then seconds = record["time-taken"] end
  local message = "Puzzle solved"
  if seconds and seconds > 0 then message = string.format("Solved in %d:%02d", math.floor(seconds / 60), seconds % 60) end
  return {title = "Congratulations!", message = message, ["next-puzzle-id"] = M["next-puzzle-id"](a, puzzleId),
          ["next-button-title"] = "Next puzzle", ["done-button-title"] = fromAtrium and "Back to puzzles" or "Done"}
end

-- store -----------------------------------------------------------------------------------------------------

M.buy = function(a, product)
  a.awaiting[product] = true
  queue(a, {kind = "purchase", product = product})
end

M["unpriced-products"] = function(a, group)
  local list = {}
  if group == "one-time-purchases" then
    for _, p in ipairs(for_sale()) do
      if not a.prices[p:iapkey()] then table.insert(list, p:iapkey()) end
    end
  end
  return list
end

local function store_changed(a)
  queue(a, {kind = "perform-updates", tab = STORE, layer = 1, animated = true,
            updates = {{kind = "reload-sections", index = 0, count = 2}}})
end

M["did-fetch-prices"] = function(a, labels)
  local prices = luajava.newInstance("java.util.HashMap")
  for line in string.gmatch(labels, "[^\n]+") do
    local id, price = string.match(line, "^([^\t]+)\t([^\t]+)")
    if id then a.prices[id] = price; prices:put(id, price) end
  end
  LogicPacks:applyPrices(prices)
  store_changed(a)
end

M["on-store-did-connect"] = function(a)
  a["store-error"] = nil
  queue(a, {kind = "fetch-prices"})
end

M["on-store-error"] = function(a, message)
  a["store-error"] = message
  if next(a.awaiting) then
    queue(a, {kind = "show-info-dialog", title = "Store", message = message, ["dismiss-button-title"] = "OK"})
  end
  store_changed(a)
end

M["end-awaiting-purchase"] = function(a, product)
  if product then a.awaiting[product] = nil else a.awaiting = {} end
  store_changed(a)
end

local function grant(a, product)
  -- only the store's own callbacks land here
  local collection = LogicPacks:getCollection()
  local id = collection and collection:findIdByKey(product) or -1
  if id >= 0 then LogicPacks:grantPack(id) end
end

local function recreate_all(a)
  queue(a, {kind = "recreate-sections", tab = PUZZLES, layer = 1})
  queue(a, {kind = "recreate-sections", tab = STORE, layer = 1})
end

M["on-purchase-did-complete"] = function(a, product)
  a.awaiting[product] = nil
  grant(a, product)
  recreate_all(a)
end

M["restore-purchases"] = function(a)
  local id = a["next-request"]
  a["next-request"] = id + 1
  queue(a, {kind = "restore-purchases", ["request-id"] = id, ["query-subscriptions"] = false})
end

M["begin-restoring-purchases"] = function(a, id, expected)
  a.restoring = {id = id, expected = expected, received = 0, products = {}}
  queue(a, {kind = "callback", ["function"] = "check-restore", arguments = {id}, delay = 10})
end

M["did-restore-purchases"] = function(a, id, products)
  local r = a.restoring
  if not r or r.id ~= id then return end
  r.received = r.received + 1
  for product in string.gmatch(products, "[^\n]+") do table.insert(r.products, product) end
  if r.received < r.expected then return end
  a.restoring = nil
  for _, product in ipairs(r.products) do grant(a, product) end
  recreate_all(a)
  queue(a, {kind = "show-info-dialog", title = "Restore purchases",
            message = #r.products > 0 and (#r.products .. " purchases restored.") or "No purchases found.",
            ["dismiss-button-title"] = "OK"})
end

M["check-restore"] = function(a, id)
  if a.restoring and a.restoring.id == id then
    a.restoring = nil
    queue(a, {kind = "show-info-dialog", title = "Restore purchases", message = "The store did not answer.",
              ["dismiss-button-title"] = "OK"})
  end
end

return M
