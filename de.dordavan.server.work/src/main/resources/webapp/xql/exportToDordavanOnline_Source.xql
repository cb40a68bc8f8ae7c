(: The document of one source, its root marked with the edition it is exported for. :)
let $root := doc(concat("/db/contents/sources/", request:get-parameter("source", ""), ".xml"))/*
return element {node-name($root)} {$root/@*, attribute edition {request:get-parameter("editionId", "")}, $root/node()}
